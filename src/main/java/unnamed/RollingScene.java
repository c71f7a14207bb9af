/*
 * A Scene built with the flag true whose update rotates every row one cell left, so [1, 2, 3]
 * becomes [2, 3, 1], before the base update runs.
 */
package unnamed;

public final class RollingScene extends Scene {

	public RollingScene() {
		super(true);
	}
	
	protected final void update()
    {
		// 每一行循环左移一格
		for(int i = 0; i < super.rows.length; i++) {
			int t = rows[i][0];
			for (int j = 1; j < rows[i].length; j++) {
				rows[i][j - 1] = rows[i][j];
			}
			rows[i][rows[i].length - 1] = t;
		}
		super.update();
    }

	protected final String getImagePath() {
		return "/b_02.png";
	}
}
