/*
 * Falling flake sprite that sways sideways and spins as it drops, then wraps back above the top of
 * the screen. createAll scatters a set of flakes across a horizontal span, and each frame the
 * caller runs update and then draw on each one.
 */
package jp.ne.valrevex.android.game.sorairo_garden.ui;

import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.RandomHelper;
import app.game.view.Truncator;

/*
 * 雪の結晶の UI コンポーネントクラスです.
 */
public class Snowflake
{
		private int x, y;
		/**
		 * Angle in degrees drives the sideways sway, while radians drives the spin; both start at
		 * random values.
		 */
		private int angle;
		private double radians;
		/**
		 * Y position past which a flake wraps back above the top.
		 */
		private int limit;
		private ArgbColor color;
		private RandomHelper random;

		/** コンストラクターです. */
		public Snowflake( int x, int y, RandomHelper random, int limit )
		{
				this.x = x;
				this.y = y;
				this.random = random;
				this.limit = limit;
				angle = random.nextInt( 360 );
				radians = random.nextInt( 360 ) * Math.PI / 180.0;
				// Alpha and red are always full, and green and blue are each full or zero at even
				// odds, giving four possible colours.
				color = new ArgbColor( 0xffff0000 | ( random.nextInt( 2 ) == 0 ? 0 : 0xff00 ) | ( random.nextInt( 2 ) == 0 ? 0 : 0xff ) );
		}

		/** 雪の結晶をまとめて生成します. */
		public static Snowflake[] createAll( int x0, int xn, int maximum, RandomHelper random, int screenHeight )
		{
				Snowflake[] flakes = new Snowflake[ maximum ];
				int width = xn - x0;
				for ( int i = 0; i < flakes.length; i++ )
				{
						// Each flake starts at a random x in x0 to xn and up to 199 pixels above
						// the top, so the flakes enter at different times.
						flakes[ i ] = new Snowflake( random.nextInt( width ) + x0, -random.nextInt( 200 ), random, screenHeight );
				}
				return flakes;
		}

		/** 描画します. */
		public void draw( CanvasPainter painter )
		{
				// Flakes still above the top are skipped.
				if ( y < 0 )
				{
						return;
				}
				painter.setColor( new ArgbColor( color.getRed(), color.getGreen(), color.getBlue() ) );
				// A 6 by 8 quad, offset to the swaying centre and turned about its top-middle
				// point.
				int[][] points = { { -3, 3, 3, -3 }, { 0, 0, 8, 8 } };
				int cx = x + Truncator.truncate( 50 * Math.sin( angle * Math.PI / 180 ) );
				for ( int i = 0; i < points[ 0 ].length; i++ )
				{
						points[ 0 ][ i ] += cx;
						points[ 1 ][ i ] += y;
				}
				painter.pushMatrix();
				painter.rotate( radians, cx, y );
				painter.fillPolygonFromArray( points );
				painter.popMatrix();
		}

		/** 位置を更新します. */
		public void update()
		{
				angle++;
				radians += 0.1;
				// Adds 2 plus a term from 0 to 2.6 that follows the sway angle before truncation,
				// so the fall speed changes as it sways.
				y += 2 + Truncator.truncate( 1.3 * ( 1 + Math.sin( angle * Math.PI / 180.0 ) ) );
				if ( limit < y )
				{
						y = -random.nextInt( 200 );
				}
		}
}
