import com.melsalia.modes.ClassicMode
import com.melsalia.net.communication.CommunicationMode
import com.melsalia.net.script.ServerCommand
import com.melsalia.net.server.NetplayServer

/*
 * The server command "match <lives> <minutes>": classic mode with that many lives, and the match
 * time in minutes (the time warning comes at 90 % of it). Until it is given, loading this script
 * sets 5 lives and 5 minutes; a reload keeps what was set.
 */
if (CommunicationMode.mode == null) {
    CommunicationMode.mode = new ClassicMode(5)
    NetplayServer.gameTime = 5
}

return new ServerCommand() {
    boolean perform(Scanner parameters) {
        def mode = new ClassicMode(parameters.nextInt())
        NetplayServer.gameTime = parameters.nextDouble()
        CommunicationMode.mode = mode
        println CommunicationMode.mode.toString() + ", " + NetplayServer.gameTime + " minutes"
        return true
    }

    String getName() {
        return "match"
    }
}
