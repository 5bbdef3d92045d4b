// Stand-in for the Paper API's Command (not the real API): the type handed to executors.
package org.bukkit.command;

public abstract class Command {
}
