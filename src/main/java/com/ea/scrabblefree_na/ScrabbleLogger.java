/*
 * Filters messages to Android's log by one shared static threshold: each method passes its message
 * to the matching android.util.Log call only when the current level is at or below that method's
 * own level.
 */
package com.ea.scrabblefree_na;

public class ScrabbleLogger {
  /**
   * Starts at NONE (7), above every method's level, so nothing is logged until setLogLevel lowers
   * it.
   */
  public static int gLogLevel = ScrabbleLogger.LOG_LEVEL_NONE;
  public static final int LOG_LEVEL_DEBUG = 3;
  public static final int LOG_LEVEL_INFORMATION = 4;
  public static final int LOG_LEVEL_WARNING = 5;
  public static final int LOG_LEVEL_ERROR = 6;
  public static final int LOG_LEVEL_NONE = 7;
  
  public static void setLogLevel( int logLevel )
  {
    // Values outside 3 to 7 are ignored and the previous level is kept; for example, 2 leaves it
    // unchanged.
    if ( logLevel >= LOG_LEVEL_DEBUG && logLevel <= LOG_LEVEL_NONE)
      gLogLevel = logLevel;
  }

  public static void logDebug( String subject, String message )
  { 
    if (gLogLevel <= LOG_LEVEL_DEBUG)
      android.util.Log.d( subject, message ); 
  }
  
  public static void logInfo( String subject, String message )
  {
    if (gLogLevel <= LOG_LEVEL_INFORMATION)
      android.util.Log.i( subject, message ); 
  }
  
  public static void logWarning( String subject, String message )
  {
    if (gLogLevel <= LOG_LEVEL_WARNING)
      android.util.Log.w( subject, message ); 
  }
  
  public static void logError( String subject, String message )
  {
    if (gLogLevel <= LOG_LEVEL_ERROR)
      android.util.Log.e( subject, message ); 
  }
  
  public static void logException( String subject, String message, Exception e )
  {
    if (gLogLevel <= LOG_LEVEL_ERROR)
      android.util.Log.e( subject, message, e ); 
  }
}
