/**
 * Static debug output: trace prints a prefixed line to standard output when traceEnabled is set,
 * and incrementActorCount counts actors, updating the peak and printing both counts only while
 * tracing is on.
 */
public final class DebugLog
{

    public static final void trace(String message)
    {
        if(traceEnabled)
        {
            System.out.print("Trace > ");
            System.out.println(message);
        }
    }

    public static final void incrementActorCount()
    {
        activeActorCount++;
        if(traceEnabled)
        {
            if(maxActorCount < activeActorCount)
                maxActorCount = activeActorCount;
            trace((new StringBuffer()).append(" ++ _active_actors_count ").append(activeActorCount).append(" , max = ").append(maxActorCount).toString());
        }
    }

    public static boolean traceEnabled = true;
    public static boolean debugEnabled = true;
    public static int activeActorCount;
    public static int maxActorCount;
}
