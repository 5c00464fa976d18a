// Stand-in for the AppRater library (not served here): the app only uses the class name as a log tag.
package org.codechimp.apprater;

public class AppRater {
}
