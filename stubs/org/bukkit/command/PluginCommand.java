// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.command;

/**
 * A command that a plug-in declares in its plugin.yml.
 */
public class PluginCommand extends Command {

    private final String usage;
    private CommandExecutor executor;

    /** Creates the command with the usage line from plugin.yml. */
    public PluginCommand(String usage) {
        this.usage = usage;
    }

    /** Sets who runs the command. */
    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor and, when it returns false, sends the usage with its label filled in. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean understood = executor.onCommand(sender, this, label, args);
        if (!understood) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return understood;
    }
}
