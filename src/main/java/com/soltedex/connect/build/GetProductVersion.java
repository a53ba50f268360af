/*
 * A command-line helper that prints a public static field of a class found by reflection and
 * reports the outcome through the exit status. The optional first argument names the class and the
 * optional second names the field. The special field name "build:revision" reads productRevision
 * and strips the keyword marker around the number. Status 0 means success, 3 means the revision
 * text did not match, and 4 means any exception. Class.forName and getField throw instead of
 * returning null, so an unknown class or field ends with status 4.
 */
package com.soltedex.connect.build;

import java.lang.reflect.Field;

// Return the Connect product version string, per com.soltedex.connect.common.lib.Version

public class GetProductVersion
{
    public static void main(String[] args) {
        String className = "com.soltedex.connect.common.lib.Version";
        String staticVar = "version";
        Field field;

        if(args.length > 0)
            className = args[0];
        
        if(args.length > 1)
            staticVar = args[1];

        Class versionClass = null;
 
        try {
            versionClass = Class.forName(className);
            if (versionClass == null)
                System.exit(1);

            if ("build:revision".equalsIgnoreCase(staticVar)) {
                // Return the numeric revision
                field = versionClass.getField("productRevision");
                if (field == null)
                    System.exit(2);

                // The argument is ignored for a static field. A value that is not a String fails
                // the cast and exits with status 4.
                String revString = (String) field.get(versionClass);

                // For example, "$Revision: 1234 $" prints "1234".
                if (revString.startsWith("$Revision: ") && revString.endsWith(" $")) {
                    revString = revString.substring("$Revision: ".length(), revString.length() - 2);
                    System.out.println(revString);
                    System.exit(0);
                }

                System.exit(3);
            }
            else {
                field = versionClass.getField(staticVar);
                if (field == null)
                    System.exit(2);

                // println goes through String.valueOf, so a null field prints "null".
                Object fieldVal = field.get(versionClass);

                System.out.println(fieldVal);
                System.exit(0);
            }
        }
        catch (Exception x) {
            x.printStackTrace();
            System.exit(4);
        }
    }
}
