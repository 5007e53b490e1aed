package app.game.view;

public class Stopwatch {

	private boolean running;
	private long lastMark;
	private long totalElapsed;
	
	public static long now() {
		return System.currentTimeMillis();		
	}

	/**
	 * Has no effect while stopped.
	 */
	public void markLap() {
		if (running) lastMark = System.currentTimeMillis();
	}

	/**
	 * Zeroes the total and starts counting from now.
	 */
	public void reset() {
		totalElapsed = 0;
		lastMark = now();
		running = true;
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
