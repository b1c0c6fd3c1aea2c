/*
 * Builds the Java library's version string from fixed constants and exposes each source-control
 * tag through its own static getter. tiComponent.getVersion compares the result with the native
 * library's version and appends a warning banner when they differ, so both sides must produce the
 * same format.
 */
package ti.dfusionmobile;

public class tiVersion
{
    private static final String _MAJORPRODUCTVERSION_ = "3";
    private static final String _MINORPRODUCTVERSION_ = "26";

    private static final String _CONFIGVERSION_       = "Release";

    // SVN replaced tags
    private static final String _SVN_REVISION_NUMBER  = "26162";
    private static final String _SVN_REVISION_DATE    = "2013/02/08 09:09:46";
    private static final String _SVN_REVISION_RANGE   = "26167";
    private static final String _SVN_URL              = "svn://svnhost.example/repo/branches/patch";
    private static final String _SVN_LOCAL_MODIF      = "Regular";
    private static final String _SVN_MIXED_REVISION   = "Not_Mixed";

    public static String getRevisionNumber()
    {
                return  _SVN_REVISION_NUMBER;
        }

    public static String getRevisionDate()
    {
                return  _SVN_REVISION_DATE;
        }

    public static String getRevisionRange()
    {
                return  _SVN_REVISION_RANGE;
        }

    public static String getUrl()
    {
                return  _SVN_URL;
        }

    public static String getLocalModif()
    {
                return  _SVN_LOCAL_MODIF;
        }

    public static String getMixedVersion()
    {
                return  _SVN_MIXED_REVISION;
        }

    public static String getVersion()
    {

        // Joins five dot-separated fields in order: major, minor, revision number, configuration,
        // local-modification tag; with the current constants this gives
        // "3.26.26162.Release.Regular".
        StringBuffer sbVersion = new StringBuffer();
        sbVersion.append(_MAJORPRODUCTVERSION_);        sbVersion.append(".");
        sbVersion.append(_MINORPRODUCTVERSION_);        sbVersion.append(".");
        sbVersion.append(_SVN_REVISION_NUMBER);         sbVersion.append(".");
        sbVersion.append(_CONFIGVERSION_);              sbVersion.append(".");
        sbVersion.append(_SVN_LOCAL_MODIF);

        // Both sides are fixed literals that differ, so the revision-range suffix is not appended
        // and the string ends with the local-modification tag.
        if ( "Not_Mixed".equals("Mixed") ) {
            sbVersion.append(".");
            sbVersion.append( "Mixed(" );
            sbVersion.append( _SVN_REVISION_RANGE );
            sbVersion.append( ")" );
        }

        return sbVersion.toString();
    }
}
