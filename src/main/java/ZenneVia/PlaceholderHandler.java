package ZenneVia;

class PlaceholderHandler extends HandlerBase {}
