/*
 * Holds a token's span in a string as left and right character indexes, both inclusive, plus
 * optional token text; in StringUtilities a one-character token has left equal to right.
 */
package motive.utilities;

/**
 * equals is not overridden, so list lookups such as the one in getUnboundedPositions match only
 * the same instance.
 */
public class TokenPosition {

    private int left;
    private int right;

    private String tokenValue;

    /**
     * Default span is 0 to 0, with null token text.
     */
    public TokenPosition() { this(0, 0); } //constructor

    public TokenPosition(int left, int right) {
        this(left, right, null);
    }

    public TokenPosition(int left, int right, String tokenValue) {
        setLeft (left);
        setRight (right);
        setTokenValue(tokenValue);
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public String toString() {
        return getClass().getName() 
            + " leftPosition: " + getLeft()
            + " rightPosition: " + getRight()
            + " tokenValue: " + getTokenValue();
    }



    public String getTokenValue() {
        return tokenValue;
    }


    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

   

}
