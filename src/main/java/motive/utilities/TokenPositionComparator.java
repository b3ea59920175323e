package motive.utilities;

import java.io.Serializable;
import java.util.Comparator;

/**
 * comparator which compares the left positions of TokenPositions.
 * WARNING: TokenPositions with EQUAL left positions compare as
 * equal, regardless of their other values.
 */
public class TokenPositionComparator
    implements Comparator, 
               Serializable
{


	/**
	 * Inconsistent with equals: a TreeSet or TreeMap using this keeps only one token per left
	 * position. Non-TokenPosition arguments throw ClassCastException.
	 */
	public int compare( Object tok1,
		               Object tok2 ) {
        TokenPosition t1 = (TokenPosition) tok1;
        TokenPosition t2 = (TokenPosition) tok2;

        if (t1.getLeft() < t2.getLeft()) {
            return -1;
        } else if (t1.getLeft() > t2.getLeft()) {
            return 1;
        } else {
        	 return 0;
         }
    }
}
