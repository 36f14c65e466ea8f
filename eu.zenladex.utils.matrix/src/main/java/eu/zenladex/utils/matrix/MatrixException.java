/*
 * Checked exception whose text is kept in its own field and read back through getErrorMessage.
 */
package eu.zenladex.utils.matrix;

public class MatrixException  extends Exception{
    private static final long serialVersionUID = 8114200113258156511L;
    private final String message;

    public MatrixException(String msg){
        message = msg;
    }

    public String getErrorMessage(){
        return message ;
    }

}
