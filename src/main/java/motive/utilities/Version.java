package motive.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import motive.java.io.IO;
import motive.logging.Log;

import org.apache.commons.lang.StringUtils;

/**
 * This class encapsulates a version number.
 */
public class Version {
    /**
     * Shared by all instances; used only by getASMVersion.
     */
    private static Log log = Log.getLog(Version.class);
    
    /**
     * Property Key that holds the Version String.
     * @see java.util.Properties
     */
    private static final String RELEASE_VERSION_PROPERTY = "release.version";
    
    /**
     * Filename for the Properties file that contains the current version of the ASM codebase.
     * @see java.util.Properties
     */
    private static final String RELEASE_PROPERTIES_FILE = "release.properties";
    
    public static final short MAJOR_NUMBER_INDEX = 0;
    public static final short MINOR_NUMBER_INDEX = 1;
    public static final short PATCH_NUMBER_INDEX = 2;
    public static final short REVISION_NUMBER_INDEX = 3;
    
    
    
    /**
     * Constructor for the Version class
     * @param version Version String to parse
     */
    public Version(String version) {
        // A null version string throws NullPointerException here, before any parsing.
        whole = new String(version);
        
        // Dot-separated parts, ie "X.x.x"
        parts = version.split("\\.");
        // One numeric slot per dot-separated part, in the same order.
        numParts = new int[parts.length];
        
        for (int idx = 0; idx < parts.length; idx++) {
            
            if(StringUtils.isNumeric(parts[idx])) {
                // We can safely convert to numeric
                numParts[idx] = Integer.parseInt(parts[idx]);
            } else {
                // The part isn't entirely numeric, ie "2-alpha"
                alphanumericparts = parts[idx].split("\\-");
                // Only the text before the first hyphen counts, so "2-alpha" becomes 2 and the
                // suffix never takes part in comparisons. A part that does not begin with digits,
                // such as "alpha", throws NumberFormatException.
                numParts[idx] = Integer.parseInt(alphanumericparts[0]);
            }   
        }
    }
    
    @Override
    public boolean equals(Object other) {
        // Equality compares the original text, not the numbers, so "1.2" and "1.2.0" are not
        // equal.
        if (other instanceof Version) {
            Version otherVersion = (Version) other;
            return whole.equals(otherVersion.getAsString());
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, keeping the two consistent.
        if (whole != null) {
            return whole.hashCode();
        } else {
            return 0;
        }
    }
    
    /**
     * Returns <b>True</b> if the current version is greater than or equal to.
     * Returns <b>False</b> otherwise.
     * @param otherVersion Represents a Version Object to which we are comparing against.
     * @return <code>True</code> or <code>False</code>
     */
    public boolean greaterEquals(Version otherVersion) {
        // Equal here means identical text, as in equals.
        if (greater(otherVersion) || equals(otherVersion)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns <b>True</b> if the current version is greater than the passed version.
     * Returns <b>False</b> otherwise.
     * @param otherVersion Represents a Version Object to which we are comparing against.
     * @return <code>True</code> or <code>False</code>
     */
    public boolean greater(Version otherVersion) {
        int[] otherNumParts = otherVersion.getIntParts();

        // Compares part by part up to the shorter length. The first differing part decides, so
        // "1.10" is greater than "1.9".
        int length = Math.min(otherNumParts.length, numParts.length);
        
        for (int idx = 0; idx < length; idx++) {
            if (numParts[idx] < otherNumParts[idx]) {
                return false;
            }
            if (numParts[idx] > otherNumParts[idx]) {
                return true;
            }
        }
        
        // With an equal common prefix the longer version wins, so "1.2.0" is greater than "1.2".
        return numParts.length > otherNumParts.length;
    }
    
    /**
     * Returns <b>True</b> if the current version is less than or equal to.
     * Returns <b>False</b> otherwise.
     * @param otherVersion Represents a Version Object to which we are comparing against.
     * @return <code>True</code> or <code>False</code>
     */
    public boolean lessEquals(Version otherVersion) {
        // True whenever greater is false, including when the numbers match but the text differs.
        return !greater(otherVersion);
    }
    
    /**
     * Returns <b>True</b> if the current version is less than the passed version.
     * Returns <b>False</b> otherwise.
     * @param otherVersion Represents a Version Object to which we are comparing against.
     * @return <code>True</code> or <code>False</code>
     */
    public boolean less(Version otherVersion) {
        // Defined as the negation of greaterEquals, so it uses the same text-based equality.
        return !greaterEquals(otherVersion);
    }
    
    /**
     * Returns the Version as a <code>String</code>
     * @return <code>String</code>
     */
    public String getAsString() {
        return whole;
    }
    
    /**
     * Returns the Major Number
     * @return <code>Integer</code> 
     */
    public int getMajorNumber() {
        // Each getter throws ArrayIndexOutOfBoundsException when the version has too few parts,
        // e.g. "1.2" has no patch number.
        return numParts[MAJOR_NUMBER_INDEX];
    }
    
    /**
     * Returns the Minor Number
     * @return <code>Integer</code> 
     */
    public int getMinorNumber() {
        return numParts[MINOR_NUMBER_INDEX];
    }
    
    /**
     * Returns the Patch Number
     * @return <code>Integer</code> 
     */
    public int getPatchNumber() {
        return numParts[PATCH_NUMBER_INDEX];
    }
    
    /**
     * Returns the Revision Number
     * @return <code>Integer</code> 
     */
    public int getRevisionNumber() {
        return numParts[REVISION_NUMBER_INDEX];
    }
    
    /**
     * Returns the Integer values of the Version String as an Array
     * @return <code>Array of Integers</code>
     */
    protected int[] getIntParts() {
        // Returns the internal array itself, so changes made by a caller alter this version's
        // comparisons.
        return numParts;
    }
    
    /**
     * Returns the String values of the Version String.
     * @return <code>Array of Strings</code>
     */
    protected String[] getStringParts() {
        return parts;
    }
    
    /**
     * Instantiates a new Version Object encapsulating the current ASM version.  
     * @return <code>Version</code>
     */
    public static Version getASMVersion() {
        Version asmVersion = null;
       
        Properties releaseProperties = new Properties();
        
        InputStream is = IO.loadResourceAsStream(RELEASE_PROPERTIES_FILE);
        
        try {
            // A missing file is only logged. The empty Properties then yields no version and null
            // is returned.
            if (is == null) {
                log.warn("could not get file " + RELEASE_PROPERTIES_FILE);
            } else {
                releaseProperties.load(is);
            }

            String versionStr = releaseProperties.getProperty(RELEASE_VERSION_PROPERTY);
            // An absent or empty property returns null rather than failing.
            if ((versionStr != null) && !versionStr.equals("")) {
                asmVersion = new Version(versionStr);
            }
            
        } catch (IOException e) {
            // This is fatal!
            log.error("cannot load file " + RELEASE_PROPERTIES_FILE);
            // A read failure is rethrown unchecked, so callers do not declare it.
            throw new RuntimeException("cannot load file " + RELEASE_PROPERTIES_FILE);
        } finally {
            IO.close(is);
        }
            
        return asmVersion;
    }
    
    /* Private Fields */
    private String whole = null;
    private String[] parts = null;
    private int[] numParts = null;
    private String[] alphanumericparts = null;
    

}
