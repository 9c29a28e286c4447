/*
 * Pairs lists of paints and paths; the constructor keeps the given list references without
 * copying.
 */
package app.report;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public class DrawingState {
	
	public List<Paint> paints;
	public List<Path> paths;
	
	public DrawingState(List<Paint> paints, List<Path> paths){
		this.paints = paints;
		this.paths = paths;
	}
}
