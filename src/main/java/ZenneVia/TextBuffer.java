package ZenneVia;

/**
 * Mutable text holder; null passed to setText or append becomes empty, so text is never null.
 */
public class TextBuffer {
	
    public TextBuffer(){
		text = "";
	}
    
    public int length(){
    	return text.length();
    }
    
    /**
     * Always returns 0, as does setText.
     */
    public int clear(){
        text = "";
        return 0;
	}
    
    public String getText() {
        return(text);
    }
    
	public int setText(String l_text){
		text = (l_text == null)?"":l_text;
		return 0;
	}
	
    public int indexOf(String s) {
        return text.indexOf(s);
    }

    public int indexOf(String s, int from) {
        return text.indexOf(s, from);
    }

    /** Keeps the text from the given position on. */
    public void substringFrom(int start) {
        // A start outside 0 to length() throws StringIndexOutOfBoundsException.
        text = text.substring(start);
    }

    /** Keeps the text between the given positions. */
    public void substring(int start, int end) {
        text = text.substring(start, end);
    }

    public void trim() {
        text = text.trim();
    }

    /** Equal to the given text, ignoring case. */
    public boolean equalsText(String s) {
        return text.equalsIgnoreCase(s);
    }

    /** Equal to the given text, case counting. */
    public boolean matchesText(String s) {
        return text.equals(s);
    }

    public boolean contains(String s) {
        // A null argument gives false instead of throwing.
        return s != null && text.contains(s);
    }

    public void replace(String target, String replacement) {
        text = text.replace(target, replacement);
    }

    public void append(String s) {
        text = text + (s == null ? "" : s);
    }

    public void setInt(int value) {
        text = Integer.toString(value);
    }

	private String text;
}
