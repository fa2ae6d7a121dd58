package ZenneVia;

class DefaultTableHelper extends BaseTableHelper {

}
