/*
 * Two layers of flat key/value lists, where each key sits at an even index and its value at the
 * next index. Override pairs shadow primary pairs. lookup checks overrides first, and entries
 * merges both layers into one list. withoutMatching and merge produce an instance that carries
 * added overrides. create returns the shared EMPTY instance when both lists are null or empty.
 */
package ZenneVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class LayeredProperties implements PropertySource {

   /**
    * Shared result of create whenever both layers are null or empty.
    */
   public static final LayeredProperties EMPTY = new LayeredProperties(null, null);
   private final List<String> primaryPairs;
   private final List<String> overridePairs;


   private LayeredProperties(List<String> primary, List<String> overrides) {
      this.primaryPairs = primary;
      this.overridePairs = overrides;
   }

   public static LayeredProperties create(List<String> primary, List<String> overrides) {
      // Empty lists are turned into null, so later checks only need to test for null.
      List p = primary == null || primary.isEmpty()?null:primary;
      List o = overrides == null || overrides.isEmpty()?null:overrides;
      return p == null && o == null?EMPTY:new LayeredProperties(p, o);
   }

   public static LayeredProperties createOverrides(List<String> overrides) {
      // The caller's list is copied, so later changes to it do not reach this instance.
      return create(null, overrides == null?null:new ArrayList(overrides));
   }

   @Override
   public String lookup(String key) {
      // A primary value is consulted only when the override search returns null.
      String value = PairLists.find(this.overridePairs, key);
      return value != null?value:PairLists.find(this.primaryPairs, key);
   }

   @Override
   public String[] toArray() {
      return PairLists.toArray(this.entries());
   }

   // flattened key/value pairs; primary pairs shadowed by an override are left out
   public List<String> entries() {
      if(this.primaryPairs != null && !this.primaryPairs.isEmpty()) {
         int primaryCount = this.primaryPairs.size();
         int overrideCount = this.overridePairs == null?0:this.overridePairs.size();
         ArrayList pairs = new ArrayList(primaryCount + overrideCount);

         for(int i = 0; i < primaryCount; i += 2) {
            String key = this.primaryPairs.get(i);
            // A primary pair is kept when its key is null, there are no overrides, or its key is
            // absent from the overrides. Example: primary [a,1,b,2] and overrides [b,3] give
            // [a,1,b,3].
            if(key == null || overrideCount <= 0 || PairLists.indexOf(this.overridePairs, overrideCount, key, key.length()) <= -1) {
               pairs.add(key);
               pairs.add(this.primaryPairs.get(i + 1));
            }
         }

         for(int j = 0; j < overrideCount; ++j) {
            pairs.add(this.overridePairs.get(j));
         }

         return pairs;
      } else {
         // With no primary pairs, the override list itself is returned, not a copy.
         return this.overridePairs == null?new ArrayList():this.overridePairs;
      }
   }

   // entries equal to the primary values are dropped before being added as overrides
   public LayeredProperties withoutMatching(Hashtable overrides) {
      if(overrides != null && !overrides.isEmpty()) {
         // tracking starts as the caller's table and is copied only before the first removal, so
         // the caller's table is never modified.
         Hashtable tracking = overrides;
         if(this.primaryPairs != null) {
            int primaryCount = this.primaryPairs.size();
            Iterator it = overrides.keySet().iterator();

            while(it.hasNext()) {
               Object key = it.next();
               String keyString = (String)key;
               int index = PairLists.indexOf(this.primaryPairs, primaryCount, keyString, keyString.length());
               if(index >= 0) {
                  String newValue = (String)overrides.get(key);
                  // An override whose value equals the primary value for the same key adds nothing
                  // and is dropped.
                  if(StringUtils.isEqual(this.primaryPairs.get(index + 1), newValue)) {
                     if(tracking == overrides) {
                        tracking = new Hashtable(overrides);
                     }

                     tracking.remove(key);
                  }
               }
            }
         }

         // If every override matched a primary value, or none remain, the receiver itself is
         // returned.
         return tracking.isEmpty()?this:create(this.primaryPairs, PairLists.withEntries(this.overridePairs, tracking));
      } else {
         return this;
      }
   }

   public static LayeredProperties merge(LayeredProperties base, Hashtable commandLine) {
      // With no base, all command-line entries become overrides above an empty primary layer.
      return base != null?base.withoutMatching(commandLine):createOverrides(PairLists.withEntries(null, commandLine));
   }

   public static String lookupIn(LayeredProperties props, String key) {
      return props == null?null:props.lookup(key);
   }

   public static String[] toArrayOf(LayeredProperties props) {
      return props == null?PairLists.EMPTY:props.toArray();
   }
}
