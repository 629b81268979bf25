/*
 * Static helpers that build text for debug and log output, mostly by appending to a caller's
 * StringBuilder and returning or logging its content. startBuilder seeds a builder with a task
 * string, appendViewState and appendParserPosition add to it, and logFragment writes it to the
 * debug log.
 */
package app.text;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {
    public static String appendViewState(RecyclerView recyclerView , StringBuilder stringBuilder)
    {
        // The caller's builder is changed in place, so text keeps piling up across calls that
        // share one builder.
        stringBuilder.append(recyclerView.toString());
        return(stringBuilder.toString());
    }

    public static int addLength(String string , int stringLength)
    {
        // String.valueOf turns a null string into "null", so null with 3 gives 4 + 3 = 7.
        return String.valueOf(string).length() + stringLength;
    }

    public static String concat(String firstString, String secondString) {
        return(firstString + secondString);
    }

    public static String concatThree(String firstString, String secondString, String thirdString) {
        return(firstString + secondString + thirdString);
    }

    public static String concatWithFragment(String string, Fragment fragment, String string1)
    {
        // A null fragment is written as "null" by string concatenation.
        return(string + fragment + string1);
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder stringBuilder, String eventDescription)
    {
        stringBuilder.append(parser.getPositionDescription());
        // The parser position comes before the event description in the result.
        stringBuilder.append(eventDescription);
        return(stringBuilder.toString());
    }

    public static StringBuilder startBuilder(String task)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(task);
        return(stringBuilder);
    }

    public static void logFragment(StringBuilder stringBuilder, Fragment fragment, String tag)
    {
        stringBuilder.append(fragment);
        Log.d(tag, stringBuilder.toString());
    }
}
