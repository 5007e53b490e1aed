/*
 * A queue of effects in which only the head is updated and rendered. An effect is initialized when
 * it becomes the head: on add or addFirst into an empty queue, or when update removes a finished
 * head.
 */
package jp.ne.valrevex.android.game.sorairo_garden.animation;

import app.game.view.CanvasPainter;
import app.game.view.SyncList;

public final class EffectQueue
{
	private SyncList<Effect> effects;

	public EffectQueue()
	{
		effects = new SyncList<Effect>();
	}

	public void add( Effect e )
	{
		effects.add( e );
		if( effects.size() == 1 )
			e.init();
	}

	public void clear()
	{
		effects.clear();
	}

	public boolean hasEffects()
	{
		return effects.size() != 0;
	}

	public void addFirst( Effect e )
	{
		// Inserting before an existing head does not init the new effect. It is initialized on
		// demand by its first update or render.
		effects.insert( 0,e );
		if( effects.size() == 1 )
			e.init();
	}

	public Effect peek()
	{
		return effects.size() == 0 ? null : effects.get( 0 );
	}

	public void render( CanvasPainter g )
	{
		Effect e = peek();
		if( e != null )
			e.render( g );
	}

	public void remove( Effect e )
	{
		effects.remove( e );
	}

	public void update()
	{
		Effect e = peek();
		if( e == null )
			return;
		if( e.isFinished() )
		{
			// Removes the finished head and inits each newly exposed effect in turn. The loop
			// keeps going through effects that are already finished, so one update can drop
			// several, leaving either an unfinished head or an empty queue.
			do
			{
				remove( e );
				if( (e = peek()) != null )
					e.init();
			}
			while( e != null && e.isFinished() );	// 終了済みの子エフェクトは削除。すでにこのループ内で初期化済み
		}
		else
		{
			e.update();
		}
	}

	public int size()
	{
		return effects.size();
	}
}
