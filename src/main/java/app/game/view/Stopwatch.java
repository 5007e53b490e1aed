package app.game.view;

public class Stopwatch {

	private boolean running;
	private long lastMark;
	private long totalElapsed;
	
	public static long now() {
		return System.currentTimeMillis();		
	}

	/**
	 * Has no effect while stopped; nothing shown here sets running to true.
	 */
	public void markLap() {
		if (running) lastMark = System.currentTimeMillis();
	}

	public void reset() {
		totalElapsed = 0;
	}

	public void accumulate() {
		if (running) {
			long now = System.currentTimeMillis();
			long elapsed = now - lastMark; 
			// Only positive steps are added, so a clock moving backwards never lowers the total.
			if (0 < elapsed) totalElapsed += elapsed;
			lastMark = now;
		} 
	}

	public void stop() {
		running = false;
	}

}
