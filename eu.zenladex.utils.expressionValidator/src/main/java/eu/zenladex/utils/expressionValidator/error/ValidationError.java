package eu.zenladex.utils.expressionValidator.error;

/**
 * Business object that represents a Validation Error when executing the Validation 
 * process.
 *
 */
public class ValidationError{
	public static final int LEXICAL		= 0;
	public static final int SYNTACTIC	= 1;
	public static final int WARNING		= 2;
	
	private final int type;
	private String msg = "";
	/**
	 * The short constructor leaves these defaults: a position of -1 and a size of 0 characters.
	 */
	private int position = -1;
	private int chNumber = 0;
	
	/** 
	 * Creates a new ValidationError, detailed
	 * 
	 * @param type	error type
	 * @param msg	description
	 * @param position	absolute position of the error
	 * @param size	size of the word that cause the error
	 */
	public ValidationError(int type, String msg, int position, int size){
		this.type = type;
		this.msg = msg;
		this.position = position;
		this.chNumber = size;
	}

	/** 
	 * Creates a new ValidationError, short
	 * 
	 * @param type	error type
	 * @param msg	description
	 */
	public ValidationError(int type, String msg) {
		this.type = type;
		this.msg = msg;
	}

	public int getType(){
		return this.type;
	}
	
	public int getPosition(){
		return this.position;
	}
	
	public int getCharactersNumber(){
		return this.chNumber;		
	}

    @Override
	public String toString(){
		// WARNING and unknown types get no prefix, so only the message is printed.
		String errDescr = "";
		if(type == LEXICAL)
			errDescr += "Lexical error: ";
		if(type == SYNTACTIC)
			errDescr += "Syntax error: ";
		
		errDescr+= getMsg();
		
		return errDescr;
	}
	
	private String getMsg() {
		return msg;
	}
}
