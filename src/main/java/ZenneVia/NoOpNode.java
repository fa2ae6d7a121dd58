/*
 * A PlanNode subclass adding no fields or behaviour of its own.
 */
package ZenneVia;

class NoOpNode extends PlanNode {

}
