package com.ibm.jzos.recordgen;

import com.ibm.jzos.PdsDirectory;
import com.ibm.jzos.ZFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Some utility methods on libraries.
 */
public class LibraryUtil {

    /**
     * Return list of libraries or their members for the specified name.
     * This works for:
     * <ul>
     * <li>regular file (will return just this name)</li>
     * <li>directory (will return files in directory)</li>
     * <li>PDS(E) dataset (will return full path and member name of all members)</li>
     * </ul>
     */
    public static List getLibraryMembers(String adatafile)  
     throws IOException {
        // Names starting with "//" are z/OS datasets; anything else is looked up in the file
        // system.
        if (adatafile.startsWith("//")) {
            return getPDSDatasetAndMembers(adatafile);
        } else {
            return getDirectoryFiles(adatafile);
        }
    }
    /**
     * Resolve leading tilde (~) in the filename with the home dir.
     */
    public static String resolveLeadingTilde(String path) {
        // Only a leading "~" is replaced, e.g. "~/adata" becomes the home dir followed by
        // "/adata"; without user.home the "~" is simply removed.
        if (path != null && path.startsWith("~")) {
            return new StringBuffer(
             System.getProperty("user.home", ""))
             .append(path.substring(1)).toString();
        }
        return path;
    }

    private static String getDatasetAndMemberName(String dsname, String member) {
        // Case-insensitive; a DD name keeps its form and gets the member appended, e.g. "//DD:LIB"
        // becomes "//DD:LIB(MEM)"; other names are fully qualified and quoted.
        if (dsname.toUpperCase().indexOf("DD:") >= 0) {
            return new StringBuffer(dsname).append("(").append(member).
             append(")").toString();
        } else {
            dsname = ZFile.getFullyQualifiedDSN(dsname);
            return new StringBuffer("//'").append(dsname).append("(").append(member).append(")'").toString();
        }
    }

    private static List getDirectoryFiles(String dirname) throws IOException {
        ArrayList answer = new ArrayList();
        File d = new File(dirname);
        // A missing path is reported as IllegalArgumentException, not IOException.
        if (!d.exists()) {
            throw new IllegalArgumentException(new StringBuffer("The file or directory \"").append(dirname).append("\" does not exist").toString());
        }
        if (d.isDirectory()) {
            // Only plain files directly in the directory are listed, as canonical paths;
            // subdirectories are skipped.
            File[] files = d.listFiles();
            for (int i=0; i<files.length; i++) {
                File f = files[i];
                if (f.isFile()) {
                    answer.add(f.getCanonicalPath());
                }
            }
        } else {
            answer.add(dirname);
        }
        return answer;
    }

    private static List getPDSDatasetAndMembers(String pdsname) 
     throws IOException {
        ArrayList answer = new ArrayList();
        PdsDirectory pdsDir = null;
        try {
            // Any IOException here is taken as "not a PDS(E)", so the name is returned alone and
            // read as sequential.
            pdsDir = new PdsDirectory(pdsname);
        } catch (IOException ioe) {
            // not a PDS(E) dataset, just add name and treat as sequential
            answer.add(pdsname);
            return answer;
        }
        try {
            for (Iterator i = pdsDir.iterator(); i.hasNext(); ) {
                PdsDirectory.MemberInfo mem = 
                 (PdsDirectory.MemberInfo)i.next();
                answer.add(getDatasetAndMemberName(pdsname, mem.getName()));
            }
        } finally {
            // Close errors are swallowed so they can't replace the result or an exception from the
            // loop.
            try {
                pdsDir.close();
            } catch (Throwable orIgnore) {}
        }
        return answer;
    }
}
