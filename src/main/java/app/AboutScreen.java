/*
 * Builds an about menu whose two entries each open a form of fixed text, and handles Back and
 * selection in one listener. The state field records which screen is showing, so Back from the
 * list returns to the game canvas while Back from a text form rebuilds the list. showList must run
 * before any command arrives, because it creates the shared list and the commands that
 * commandAction compares by identity.
 */
package app;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class AboutScreen implements CommandListener {

	    private String[] menuItems = { "About Company", "About Product"};
	    /**
	     * 1 while the list is showing, 2 for the product text, 3 for the company text, 4 for the
	     * license branch.
	     */
	    private int state;
	    private Image logoImage;
	    private String title;
	    private VMidlet midlet;
	    /**
	     * Static, so every instance shares one list, and commandAction reads the selection from
	     * whichever list showList built last.
	     */
	    private static List menuList;
	    private String productInfo;
	    private String companyInfo;
	    private String licenseInfo;
	    private Form form;
	    private Command backCommand;
	    private Command selectCommand;
	
	public AboutScreen( Displayable displayable,VMidlet midlet) {
		state =1;
		title="T20 Cheerleaders";
		productInfo="";
		companyInfo=" ";
		licenseInfo="Error";
		try {
			this.midlet= midlet;
			// A failed image load is only logged and leaves logoImage null; the text setup below
			// still runs.
			logoImage= Image.createImage("/migitallogo.png");
		}catch (Exception e) {
	         System.out.println("Exception in about = "+e);
		}
		try{
			productInfo=title+"\nLicensed Version 2.0\nAcme  Mobile\nSoftware Ltd\n\n" + "copyright@2006-2010" + " \n" + "All Rights Reserved" + " \n" + "www.acme-mobile.example" + " \n";
			companyInfo="ACME MOBILE\nSoftware Ltd\n" + "Email: info@acme-mobile.example\n" + "Sales: sales@acme-mobile.example\n" + "Support: support@acme-mobile.example\n" + "Phone: +00-000-0000000\n" + "Fax: +00-000-0000001\n" + "copyright@2006-2010\n" + "All Rights Reserved\n" + "www.acme-mobile.example";
		}catch (Exception e) {
		    System.out.println("setaboutsubMenu Exception in set_MenuString_about_sub = "+e);
		}
	}
	
	    public final void commandAction(Command command, Displayable displayable) {
			// Identity test against the field: showText replaces backCommand with a new object, so
			// this matches the Back of the screen currently shown.
			if( command == backCommand )
			{
				 System.out.println("handleBack = "+this.state);
				 if(this.state == 1)
				 {
					 this.midlet.display.setCurrent(midlet.gameCanvas);
				 }else{
					 showList();
				 }
			}else if (command == selectCommand || command == List.SELECT_COMMAND) {
				 String selectedItem = menuList.getString(menuList.getSelectedIndex()).trim();
            if (selectedItem.equals("About Company")) {
            	System.out.println("abtcom ="+companyInfo);
                showText("About Company", companyInfo);
                this.state = 3;
             
            } else if (selectedItem.equals("About Product")) {
                showText("About Product", productInfo);
                this.state = 2;
               
            } else if (selectedItem.equals("About License")) {
            	
            	if(licenseInfo.equals("Error")){
            	}
            		showText("About licence", licenseInfo);
            	this.state = 4;
	               
	            }
           
			}
        }
			 

	    final void showList() {
		menuList = new List(this.title, Choice.IMPLICIT,this.menuItems, null);
		backCommand = new Command("Back",Command.BACK, 0);
		selectCommand = new Command("Select",Command.BACK, 1);
		menuList.addCommand(backCommand);
		menuList.addCommand(selectCommand);
		menuList.setCommandListener(this);
		this.midlet.display.setCurrent(menuList);
		this.state = 1;
	    }

	    private void showText(String title, String text)

	    {
	        form = new Form(title);
	        // Stored in the shared field so the identity test in commandAction recognises this
	        // form's Back.
	        backCommand = new Command("Back",Command.BACK, 0);
	        form.addCommand(backCommand);
	        if(title.equals("About Company"))
	        form.append(logoImage);
	        // The leading newline starts the text on its own line below the logo on the company
	        // form.
	        form.append("\n"+text);
	        form.setCommandListener(this);
	        this.midlet.display.setCurrent(form);
	        
	    }

}
