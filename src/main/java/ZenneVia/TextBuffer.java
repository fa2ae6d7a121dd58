package ZenneVia;

public class TextBuffer {
	
    public TextBuffer(){
		text = "";
	}
    
    public int length(){
    	return text.length();
    }
    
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
	
	private String text;
}
