// Stand-in for the Bukkit API, not the real one: a command, handed to executors as a type only.
package org.bukkit.command;

public abstract class Command {
}
