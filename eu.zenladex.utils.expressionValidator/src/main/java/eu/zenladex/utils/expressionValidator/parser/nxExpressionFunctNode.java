/*
 * Represents a function call and checks its argument count against the minimum and maximum that
 * validate looks up by name in the lexer's function map.
 */
package eu.zenladex.utils.expressionValidator.parser;

import java.util.ArrayList;
import java.util.Map;

class nxExpressionFunctNode extends NodeValidator {
	private final String fncName;
	private final NodeValidator left;
	private final ArrayList<NodeValidator> arguments;
	private final LexicalValidator lexer;
	/**
	 * Set once the closing ')' of the arguments is read.
	 */
	boolean closed;
	
	/**
	 * SyntaxValidator passes null for lft and rgt, so arguments start empty and are added through
	 * pushArgument.
	 */
	public nxExpressionFunctNode (LexicalValidator lexer, NodeValidator lft, NodeValidator rgt, String fncname) {
		this.lexer = lexer;
		this.arguments = new ArrayList<NodeValidator>();
		if(rgt != null) arguments.add(rgt); 
		this.fncName = fncname;
		left = lft;
	}
	
	public void pushArgument(NodeValidator arg){
		arguments.add(arg);
	}
	
	@Override
	public boolean validate(){
        int myArgs = arguments.size();
        // An unknown name has no entry and fails. With a minimum of 1 and a maximum of 2, three
        // arguments fail.
        Map.Entry<Integer,Integer> fncParms = lexer.mapFunctions.get(fncName);
        // a maximum of 0 means no upper limit
        if(fncParms == null  
        ||myArgs<fncParms.getKey() 
        || (fncParms.getValue() != 0 && myArgs>fncParms.getValue())){
            return false;
        }
        return true;
    }

	public NodeValidator getLeft() {
		return left;
	}
	
	
	
}
