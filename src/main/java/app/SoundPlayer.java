/*
 * Loads one bundled clip into a Player at construction and realizes and prefetches it, so that
 * starting it later has less work left. It also keeps the clip's volume control for setVolume. If
 * that load throws, reloadSound repeats it once with the WAV resource and only logs any further
 * failure. playLooped loops whichever player it is given until it is stopped, gated by
 * soundEnabled, and stopPlayer stops any player passed in.
 */
package app;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer { 
	
	Player player;
	private VolumeControl volumeControl;
	private int soundEnabled, state;
	 
	public SoundPlayer(VMidlet midlet) { 
        // Parallel arrays: the MIME type at each index describes the resource at the same index,
        // and index 0 is the one used.
        String soundUrls[] = {"/Vuvuzela.wav", "/Vuvuzela.mp3", "/Vuvuzela.amr",}; 
        String encoding[] = {"audio/x-wav", "audio/mp3", "audio/amr",}; 
        int selectedSound = 0; 
        state = 0;
        soundEnabled=1;
        try {
        	 String ctype;
        	System.out.print ("seletedSound = " + selectedSound);      	
        	ctype = encoding[selectedSound];
        	System.out.print ("ctype_1 = " + ctype);   
        	player = Manager.createPlayer(getClass().getResourceAsStream(soundUrls[selectedSound]), ctype);
        	if (player==null)
        		return;
        	
        	// Plays once by default; playLooped switches its argument to endless looping.
        	player.setLoopCount(1);
        	// realize must come before prefetch, following the Player lifecycle from unrealized to
        	// prefetched.
        	player.realize();
        	player.prefetch();
        	// Stays null if the device offers no volume control, which setVolume checks.
        	volumeControl = (VolumeControl) player.getControl("VolumeControl");
		} catch (Error e) {
			reloadSound();
			System.out.println("OutOfMemoryError in load sound ==>"+ e) ;
		}
		    catch (Exception e) {
			reloadSound();
			e.printStackTrace();
			 System.out.println("MediaException in my sound ==>"+e);
		}
	 
} 
    
    public final void playLooped( Player player, int noLoop ){
       try{ 
        	
        // Only the value 1 lets playback start.
        if (soundEnabled == 1) {
            try { 
            	if(player !=null) {
                // -1 loops without end until the player is stopped.
                player.setLoopCount(-1);                
                player.start(); 
             } 
                
            } catch (Exception e) { 
            	 System.out.println("Exception in  playSound inner catch ==> "+e) ;
            } 
        }
       }catch (Exception e) { 
       	 System.out.println("Exception in  playSound outer catch ==> "+e) ;
       }
    } 
 
    
    public static void stopPlayer(Player snd) { 
    try {
    	System.out.println("snd================> "+snd);
        
            // A null argument throws NullPointerException, which the catch below logs like any
            // other stop failure.
            snd.stop(); 
    
    
    }catch(Exception ex){
        System.out.println("stop ex==> "+ex);
        
    }

    } 

    public final void setVolume(int volume) { 
        // For example, 7 gives 70; the media API clamps levels outside 0 to 100, so inputs above
        // 10 play at full volume.
        int level = volume * 10; // VolumeControl levels run from 0 to 100
        if (volumeControl != null) {
            volumeControl.setLevel(level);
        } 
    } 
    private void reloadSound()
    {
    	try {
        	String[] soundUrls = { "/Vuvuzela.wav"}; 
            String[] encoding = {"audio/x-wav"}; 
            int selectedSound = 0; 
        	 String ctype;
        	System.out.print ("seletedSound = " + selectedSound);      	
        	ctype = encoding[selectedSound];
        	System.out.print ("ctype_1 = " + ctype);   
        	player = Manager.createPlayer(getClass().getResourceAsStream(soundUrls[selectedSound]), ctype);
        	if (player==null)
        		return;
        	player.setLoopCount(1);
        	player.realize();
        	player.prefetch();
        	volumeControl = (VolumeControl) player.getControl("VolumeControl");
		} catch (Error e) {
			System.out.println("OutOfMemoryError in load sound ==>"+ e) ;
		}
		    catch (Exception e) {
			e.printStackTrace();
			 System.out.println("MediaException in my sound ==>"+e);
		}
		}
}
