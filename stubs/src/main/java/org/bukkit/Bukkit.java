// Stand-in for the Bukkit API, not the real one: the static access to the running server.
package org.bukkit;

import java.util.List;

public final class Bukkit {

    /** Set by the Server that was made last. */
    static Server server;

    private Bukkit() {
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }
}
