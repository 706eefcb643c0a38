/*
 * Passes commands to the owner's controller only when the command reference is null; every
 * non-null command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandHandler
implements CommandListener
{
    private CommandOwner owner;

    CommandHandler(CommandOwner owner){
        this.owner = owner;
    }


    public final void commandAction(Command command, Displayable displayable){
        if(command == null){
            owner.controller.handleCommand();
        }
    }

}
