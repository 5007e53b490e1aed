/*
 * Simulates one moving game object. Each update either steps a death sequence, or decays push,
 * resolves box contacts against a list of layers, moves, applies screen clamping or bouncing, and
 * kills the entity once it leaves the view unless it is persistent. render draws through paint
 * while alive and through the kind-based death effect while dying, and stops once frame reaches
 * lifetime. collideWith trades damage between two entities using the solid, rigid, sticky and
 * hitInterval rules, while isColliding and overlaps decide contact from hit sizes. Bits in flags
 * select mute, ignore and lethal behaviour for sounds and damage.
 */
package app.game.entity;

import app.game.view.AppRegistry;
import app.game.view.ArgbColor;
import app.game.view.CanvasPainter;
import app.game.view.GameView;
import app.game.view.MathUtils;
import app.game.view.RandomHelper;
import app.game.view.SyncList;
import app.game.view.Sprite;

public class GameEntity {
    /**
     * When set on either side, isColliding reports false.
     */
    protected boolean disabled;
    
    /**
     * Selects the death effect in drawEffect: 6 and 7 draw a shrinking white or black circle, 8
     * draws two stars, and any other kind draws nothing while dying.
     */
    protected int kind;
    protected boolean solid;
    protected boolean ignoresHits;
    protected boolean skipResolve;
    protected boolean persistent;
    
    /**
     * Edge flags read by update: clampToScreen keeps the centre inside the draw area and drops
     * pushes that would leave the border band. stopAtEdges zeroes velocity at an edge and outranks
     * bounces. bounceInside reflects velocity inside a margin, and collideAll makes
     * resolveCollisions test dead entries as well.
     */
    protected boolean clampToScreen;
    protected boolean stopAtEdges;
    protected boolean bounces;
    protected boolean bounceInside;
    protected boolean collideAll;
    
    /**
     * finalize releases every non-null spriteGrid cell and every spriteList entry; spriteList
     * entries are not null-checked, so that array must hold no null slots.
     */
    protected Sprite[][] spriteGrid;
    protected Sprite[] spriteList;
    protected int spriteOffset;
    
    /**
     * Cleared at the start of each update, so takeDamage adds the source's push at most once per
     * frame however many hits land.
     */
    protected boolean hitRecorded;
    protected boolean drawOffscreen;
    
    protected int state;
    protected int width;
    protected int height;
    /**
     * Collision box used by overlaps, separate from width and height, which resolveCollisions and
     * the screen clamps use; a zero hitWidth or hitHeight on this entity makes isColliding false.
     */
    protected int hitWidth;
    protected int hitHeight;
    
    protected double velX;
    protected double velY;
    /**
     * Knock-back added to velocity when moving; it decays by drag * dragScale each update and is
     * zeroed on contact or at a clamped edge.
     */
    protected double pushX;
    protected double pushY;
    /**
     * Counts updates while alive; while dying it indexes the death effect until it reaches
     * lifetime, when isExpired turns true.
     */
    protected int frame;
    /**
     * Hit timer: zero means not hurt, takeDamage sets it to 1 and updateHitTimer runs it up to
     * animLength.
     */
    protected int animFrame;
    
    /**
     * A rigid attacker damages a hurt target on every collision; a sticky one does so only on
     * target animFrame values that are multiples of its hitInterval.
     */
    protected boolean sticky;
    protected boolean rigid;
    protected boolean dying;
    
    protected String burstSound = "burst";
    protected String hitSound = "hit";
    
    /**
     * Bit field: 4096 marks lethal, 8192 ignored and 16384 muted, as read by isLethal, isIgnored
     * and isMuted.
     */
    protected int flags;
    /**
     * Exact centre position. screenX and screenY hold its integer form, truncated by the setters
     * and rounded by update, and lastScreenX and lastScreenY keep the value from the last render.
     */
    protected double posX;
    protected double posY;
    protected int screenX;
    protected int lastScreenX;
    protected int screenY;
    protected int lastScreenY;
    protected boolean visible;
    protected int health;
    protected int damage;
    
    protected double drag;
    protected double dragScale;
    /**
     * Used as a modulus for sticky damage, so it must be non-zero whenever an entity is sticky and
     * not rigid.
     */
    protected int hitInterval;
    protected int animLength;
    /**
     * Length of the death effect in frames and the divisor in drawFading, so it must be positive.
     */
    protected int lifetime;
    protected double[] weights;
    
    public GameEntity(double x, double y, int flags) {
        this.flags = flags;
        posX = x;
        posY = y;
        
        screenX = (int)posX;
        lastScreenX = screenX;
        screenY = (int)posY;
        lastScreenY = screenY;
        
        visible = true;
        health = 1;
        damage = 1;
        drag = 0.5d;
        dragScale = 1d;
        hitInterval = 10;
        animLength = 20;
        lifetime = 100;
        
        // onSpawn runs before weights is allocated, so an override of it sees weights as null.
        onSpawn(1d);
        
        weights = new double[1];
        
        for (int i = weights.length - 1; i >= 0; i--) {
            weights[i] = 1d;
        }
    }
    
    public boolean checkCollision(Layer layer, double x, double y, double dx, double dy) {
        return false;
    }
    
    public boolean isOutsideView() {
        GameView view = AppRegistry.getAppHost();
        
        Bounds viewCamera = view.getViewCamera();
        
        int right = view.getDrawWidth();
        int bottom = view.getDrawHeight();
        
        int left;
        int top;
        if (viewCamera != null) {
            viewCamera.getX();
            throw null;
        } else {
            left = 0;
            top = 0;
        }
        
        // The view rectangle is widened by the entity's size on every side, so a partly visible
        // entity still counts as inside: with drawWidth 320 and width 16, screenX from -16 to 336
        // is inside.
        left -= this.width;
        right += this.width;
        top -= this.height;
        bottom += this.height;
        // The bounds are inclusive; only a coordinate strictly beyond a widened edge reports
        // outside.
        if ((left > this.screenX || right < this.screenX) || top > this.screenY) {
            return true;
        }
        
        return bottom < this.screenY;
    }
    
    public void kill() {
        startDeath();
        // Setting frame to lifetime right after startDeath makes isExpired true at once, so render
        // skips the death effect that startDeath would otherwise begin.
        this.frame = this.lifetime;
        finalize();
    }
    
    protected void beforeUpdate() {
    }
    
    public void update(SyncList<Layer> layers) {
        GameView view;
        int drawWidth;
        int drawHeight;
        this.hitRecorded = false;
        view = AppRegistry.getAppHost();
        // The first frame at zero health moves once more by velocity, runs onDeath and marks
        // dying; later frames only advance the death animation, playing the burst sound on
        // frame 0.
        if (this.health <= 0) {
            if (this.dying) {
                this.updateDeath();

                if (this.frame == 0)
                    view.queueSoundEffect(burstSound);

                ++this.frame;
                return;
            }

            // Resetting frame means the burst sound plays on the next update and drawEffect starts
            // from its first frame; the position here is truncated, not rounded as on the live
            // path.
            this.frame = 0;

            this.posX += this.velX;
            this.posY += this.velY;

            this.screenX = (int) this.posX;
            this.screenY = (int) this.posY;

            this.onDeath();
            this.dying = true;
            return;
        }

        this.beforeUpdate();
        Bounds viewCamera = view.getViewCamera();
        drawWidth = view.getDrawWidth();
        drawHeight = view.getDrawHeight();

        // the push decays towards zero by drag * dragScale each frame
        if (this.pushX != 0d) {
            // Each branch stops at zero instead of overshooting: pushX 0.3 with drag 0.5 and
            // dragScale 1 would become -0.2 and is set to 0, and pushX 2 takes four updates to
            // vanish.
            if (0d < this.pushX) {
                this.pushX -= this.drag * this.dragScale;

                if (this.pushX < 0d) {
                    this.pushX = 0d;
                }
            } else {
                this.pushX += this.drag * this.dragScale;

                if (0d < this.pushX) {
                    this.pushX = 0d;
                }
            }

            if (this.clampToScreen) {
                if (viewCamera != null) {
                    viewCamera.getX();
                    throw null;
                }

                // Without a camera, the push is dropped whenever it would carry the current screen
                // column outside the band from the default size to drawWidth minus the default
                // size.
                int minX = Layer.getDefaultSize();
                int maxX = drawWidth - Layer.getDefaultSize();
                if (((double) this.screenX + this.pushX < (double) minX) || (maxX < (double) this.screenX + this.pushX)) {
                    this.pushX = 0d;
                }
            }
        }

        if (this.pushY != 0d) {
            if (0d < this.pushY) {
                this.pushY -= this.drag * this.dragScale;

                if (this.pushY < 0d) {
                    this.pushY = 0d;
                }
            } else if (this.pushY < 0d) {
                this.pushY += this.drag * this.dragScale;

                if ((0d < this.pushY)) {
                    this.pushY = 0d;
                }
            }

            if (this.clampToScreen) {
                if (viewCamera != null) {
                    viewCamera.getY();
                    throw null;
                }

                int minY = Layer.getDefaultSize();
                int maxY = drawHeight - Layer.getDefaultSize();

                if (((double) this.screenY + this.pushY < (double) minY) || ((double) maxY < (double) this.screenY + this.pushY)) {
                    this.pushY = 0d;
                }
            }
        }

        // Contacts are resolved against the predicted position before moving; this may snap posX
        // and posY and zero velocity or push, so the values read next already reflect contacts.
        this.resolveCollisions(layers);

        // The move adds push plus velocity; oldVelX is kept because the edge checks below reverse
        // this value.
        double oldVelX = this.velX;
        double newX = this.posX + (this.pushX + oldVelX);
        this.posX = newX;
        double oldVelY = this.velY;
        double newY = this.posY + (this.pushY + oldVelY);
        this.posY = newY;

        if (this.clampToScreen) {
            // Without a camera, the centre is held between half the size and the draw size minus
            // half: for width 20 and drawWidth 320, posX stays within 10..310, and that axis's
            // push is cleared at an edge.
            int halfWidth = this.width >> 1;
            int halfHeight = this.height >> 1;

            if (viewCamera != null) {
                viewCamera.getX();
                throw null;
            }

            int maxX = drawWidth - halfWidth;
            int maxY = drawHeight - halfHeight;

            if (newX < (double) (halfWidth)) {
                this.posX = halfWidth;
                this.pushX = 0d;

                // stopAtEdges is checked first, so an entity with both flags stops rather than
                // bounces; with neither flag it rests at the edge and keeps its velocity.
                if (!this.stopAtEdges) {
                    if (this.bounces) {
                        this.velX = oldVelX * -1d;
                    }
                } else {
                    this.velX = 0d;
                }
            } else if ((double) maxX < newX) {
                this.posX = maxX;
                this.pushX = 0d;

                if (this.stopAtEdges) {
                    this.velX = 0d;
                } else {
                    if (this.bounces) {
                        this.velX = oldVelX * -1d;
                    }
                }
            }

            if (newY < (double) halfHeight) {
                this.posY = halfHeight;
                this.pushY = 0d;

                if (!this.stopAtEdges) {
                    if (this.bounces) {
                        this.velY = oldVelY * -1d;
                    }
                } else {
                    this.velY = 0d;
                }
            } else if ((double) maxY < newY) {
                this.posY = maxY;
                this.pushY = 0d;
                if (this.stopAtEdges) {
                    this.velY = 0d;
                } else {
                    if (this.bounces) {
                        this.velY = oldVelY * -1d;
                    }
                }
            }
        }

        if (this.bounceInside) {
            // The margin is 55% of the size in integer arithmetic, plus the default size. With
            // width 20, minX is 11 plus the default size, and crossing a side moves posX onto it
            // and reverses velX.
            int marginX = this.width * 11 / 20;
            int marginY = this.height * 11 / 20;
            int edge = Layer.getDefaultSize();

            if (viewCamera != null) {
                viewCamera.getX();
                throw null;
            }

            int minX = marginX + edge;
            int maxX = drawWidth - marginX - edge;
            int minY = marginY + edge;
            int maxY = drawHeight - marginY - edge;

            if (this.screenX < minX) {
                this.posX = minX;
                this.velX *= -1d;
            } else {
                if (maxX < this.screenX) {
                    this.posX = maxX;
                    this.velX *= -1d;
                }
            }

            if (this.screenY < minY) {
                this.posY = minY;
                this.velY *= -1d;
            } else if (maxY < this.screenY) {
                this.posY = maxY;
                this.velY *= -1d;
            }
        }

        // Rounded here, unlike the setters, which truncate: posX 3.7 gives screenX 4 here but 3
        // from setPosX.
        this.screenX = (int) MathUtils.round(this.posX);
        this.screenY = (int) MathUtils.round(this.posY);

        // Persistent entities never die from leaving the screen; others are killed as soon as
        // isOutsideView reports true.
        if (this.persistent || !this.isOutsideView()) {
            if (this.health > 0) {
                // Only living entities count frames; if the counter wraps past the int maximum to
                // a negative value, it restarts at 0.
                int nextFrame = this.frame + 1;
                this.frame = nextFrame;

                if (nextFrame < 0) {
                    this.frame = 0;
                }
            }

            this.updateHitTimer();
            return;
        }

        this.kill();
    }

    protected void paint(CanvasPainter painter) {
    }

    protected void onStateChanged(int state) {
    }

    public void onTouched(GameEntity other) {
    }

    public void render(CanvasPainter painter) {
        if (!this.visible)
            return;

        // Entities past their death animation, or offscreen without drawOffscreen, are not drawn;
        // dying selects the death drawing over paint.
        if (this.isDead() || !this.drawOffscreen && this.isOutsideView())
            return;

        // The position drawn this frame is stored in lastScreenX and lastScreenY, where drawFading
        // centres its circle.
        this.savePosition();

        // pushMatrix and popMatrix bracket the drawing so transforms made by paint or drawEffect
        // do not carry into later draws.
        painter.pushMatrix();

        if (this.dying)
            this.drawSprite(painter);
        else
            this.paint(painter);

        painter.popMatrix();
    }

    protected void playHitSound(GameEntity other) {
        // Nothing plays if this entity has the ignored or muted bit; the sound is this entity's
        // own hitSound, and other is not read.
        if (this.isIgnored())
            return;

        if (this.isMuted())
            return;

        GameView view = AppRegistry.getAppHost();
        view.queueSoundEffect(this.hitSound);
    }

    protected void playOtherHitSound(GameEntity other) {
        if (this.isIgnored())
            return;

        // Plays other's hitSound, and only when other has the lethal bit; this entity's ignored
        // bit suppresses it.
        if (other.isLethal()) {
            GameView view = AppRegistry.getAppHost();
            view.queueSoundEffect(other.hitSound);
        }
    }

    protected void handleHitEffect(GameEntity other) {
        // Used for solid targets, which take no damage; only a lethal attacker makes them play the
        // hit sound.
        if (other.isLethal())
            playHitSound(other);
    }

    public void prepare() {
    }

    /**
     * onStateChanged runs before the field changes, so an override can still read the previous state.
     */
    public void setState(int state) {
        this.onStateChanged(state);
        this.state = state;
        // frame restarts so counting in the new state begins at 0.
        this.frame = 0;
    }

    public void onSpawn(double scale) {
    }

    public void setVelX(double velX) {
        this.velX = velX;
    }

    public void setVelY(double velY) {
        this.velY = velY;
    }

    public void setPosX(double x) {
        // Screen coordinates are truncated toward zero, so 3.7 gives 3 and -0.5 gives 0.
        this.screenX = (int) x;
        this.posX = x;
    }

    public void setPos(double x, double y) {
        this.screenX = (int) x;
        this.posX = x;
        this.screenY = (int) y;
        this.posY = y;
    }

    public void setPosY(double y) {
        this.screenY = (int) y;
        this.posY = y;
    }

    protected void drawTrail() {
        if (this.spriteList != null && (this.frame - 1) % 3 == 0) {
            RandomHelper random = AppRegistry.getConfig();
            random.nextInt(this.spriteList.length);
            random.nextSigned(this.spriteOffset / 2);
            random.nextSigned(this.spriteOffset / 2);
        }
    }

    protected void savePosition() {
        this.lastScreenX = this.screenX;
        this.lastScreenY = this.screenY;
    }

    /**
     * Example: width 20 and lifetime 100 give radius 20 at frame 0, 10 at frame 50 and 0 at frame
     * 100, with the oval's diameter twice the radius.
     */
    protected void drawFading(CanvasPainter painter, int frameIndex) {
        // the circle shrinks as the frame approaches the lifetime
        int radius = (this.width * (this.lifetime - frameIndex)) / this.lifetime;

        // Only kinds 6 and 7 set a colour; any other kind draws with whatever colour the painter
        // already holds.
        if (this.kind == 6) {
            painter.setColor(ArgbColor.white);
        } else if (this.kind == 7) {
            painter.setColor(ArgbColor.black);
        }

        int diameter = radius * 2;
        painter.fillOval(this.lastScreenX - radius, this.lastScreenY - radius, diameter, diameter);
    }

    public void addPush(double dx, double dy) {
        // Adds to any remaining push instead of replacing it.
        this.pushX += dx;
        this.pushY += dy;
    }

    // restores the old position when a slow entity got moved more than 100 units by a collision
    protected void correctOverlap(Layer layer, double x, double y, double dx, double dy) {
        if (MathUtils.absDouble(dx) <= 100.0 && MathUtils.absDouble(dy) <= 100.0) {
            // Example: with a starting velocity of 3, a posX moved from 50 to 200 during
            // resolution is restored to 50; the y axis is checked on its own.
            if (100.0 < MathUtils.absDouble(x - this.posX)) {
                setPosX(x);
            }
            if (100.0 < MathUtils.absDouble(y - this.posY)) {
                setPosY(y);
            }
        }
    }

    /**
     * Applies damage both ways. A hurt, non-solid side is hit only by a rigid other, or by a
     * sticky other on animFrame multiples of its hitInterval; a zero-damage side triggers
     * onTouched instead.
     */
    public void collideWith(GameEntity other) {
        // An ignored entity takes part only against a lethal other.
        if ((isIgnored()) && (!other.isLethal())) {
            return;
        }
        boolean otherWasHit = false;
        boolean wasHit = false;

        if ((other.damage > 0) && (!this.ignoresHits)) {
            if (this.solid) {
                handleHitEffect(other);
            } else if (isHurt()) {
                // Example: with other.hitInterval 10, a sticky hit lands at animFrame 10 but not
                // at 15.
                if ((other.rigid) || ((other.sticky) && (this.animFrame % other.hitInterval == 0))) {
                    playHitSound(other);
                    takeDamage(other.damage, other);
                    wasHit = true;
                }

            } else {
                playHitSound(other);
                takeDamage(other.damage, other);
                wasHit = true;
            }

        } else if (other.damage == 0) {
            other.onTouched(this);
        }

        if ((this.damage > 0) && (!other.ignoresHits)) {
            // This direction has no solid hit effect: a solid other is simply not damaged.
            if (!other.solid) {
                if (other.isHurt()) {
                    if ((this.rigid) || ((this.sticky) && (other.animFrame % this.hitInterval == 0))) {
                        playOtherHitSound(other);
                        other.takeDamage(this.damage, this);
                        otherWasHit = true;
                    }

                } else {
                    playOtherHitSound(other);
                    other.takeDamage(this.damage, this);
                    otherWasHit = true;
                }
            }
        } else if (this.damage == 0) {
            onTouched(other);
        }

        // Each dealer is told through onHitBy which entity it damaged, only after both directions
        // have been processed.
        if (wasHit) {
            other.onHitBy(this);
        }

        if (otherWasHit)
            onHitBy(other);
    }

    protected void drawSprite(CanvasPainter painter) {
        drawEffect(painter, this.frame);
    }

    protected void drawEffect(CanvasPainter painter, int frameIndex) {
        if ((this.kind == 6) || (this.kind == 7)) {
            drawFading(painter, frameIndex);
        } else if (this.kind == 8) {
            // two five-pointed stars moving apart along a parabola
            int[][] points = new int[2][10];
            // Star radius is width / 5 with a floor of 20; inner points use half of it, in integer
            // division.
            int radius = 20;
            if (this.width / 5 >= 20) {
                radius = this.width / 5;
            }
            // Even slots hold the five outer points, starting at -π/2 and stepping 2π/5; odd slots
            // hold inner points rotated a further π/5, giving a ten-vertex outline.
            for (int point = 0; point < 5; point++) {
                int outer = point * 2;
                double outerIndex = outer;
                double angle = outerIndex * 3.141592653589793D / 5.0D - 1.5707963267948966D;
                double outerRadius = radius;
                points[0][outer] = ((int) (outerRadius * Math.cos(angle)));
                points[1][outer] = ((int) (outerRadius * Math.sin(angle)));
                double innerRadius = radius / 2;
                double innerAngle = angle + 0.6283185307179586D;
                points[0][(outer + 1)] = ((int) (innerRadius * Math.cos(innerAngle)));
                points[1][(outer + 1)] = ((int) (innerRadius * Math.sin(innerAngle)));
            }

            // The vertical offset is a parabola in the frame index: 0 at frames 0 and 30 and -22
            // at frame 15, while the stars move frameIndex pixels left and right of the centre.
            int offset = frameIndex - 15;
            double offsetSquared = offset * offset;
            int offsetY = (int) (offsetSquared * 0.1D - 22.5D);
            painter.translate(this.screenX + frameIndex, this.screenY + offsetY);

            // The two stars take opposite colours, which swap every 8 frames of this.frame.
            painter.setColor(this.frame % 16 < 8 ? ArgbColor.yellow : new ArgbColor(200, 255, 200));

            painter.fillPolygon(points[0], points[1]);
            // Each translate is undone before the next, so the painter returns to its earlier
            // origin.
            painter.translate(-(this.screenX + frameIndex), -(this.screenY + offsetY));
            painter.translate(this.screenX - frameIndex, this.screenY + offsetY);

            painter.setColor(8 <= this.frame % 16 ? ArgbColor.yellow : new ArgbColor(200, 255, 200));
            painter.fillPolygon(points[0], points[1]);
            painter.translate(-(this.screenX - frameIndex), -(this.screenY + offsetY));
        }
    }

    /**
     * Advances the hit timer until animLength, then clears it; at zero health it instead
     * cycles through 0, 1 and 2.
     */
    protected void updateHitTimer() {
        if (this.animFrame > 0) {
            drawTrail();
            // With animLength 20, a hit sets animFrame to 1, and it clears after 19 updates;
            // drawTrail is called on each of them.
            if (this.animLength <= ++this.animFrame) {
                this.animFrame = 0;
            }
        }
        if (this.health == 0)
            this.animFrame = (++this.animFrame % 3);
    }

    @Override
    public void finalize() {
        // Grid rows may contain null cells, which are skipped; each sprite is released through
        // releaseIfUncached.
        if (this.spriteGrid != null) {
            for (int i = 0; i < this.spriteGrid.length; i++) {
                for (int j = 0; j < this.spriteGrid[i].length; j++) {
                    if (this.spriteGrid[i][j] != null) {
                        this.spriteGrid[i][j].releaseIfUncached();
                    }
                }
            }
        }
        if (this.spriteList != null)
            for (int k = this.spriteList.length - 1; k >= 0; k--) {
                this.spriteList[k].releaseIfUncached();
            }
    }

    public void onHitBy(GameEntity other) {
    }

    public void takeDamage(int amount, GameEntity source) {
        this.adjustDamage(amount, source);
        // Health floors at 0, and animFrame 1 marks the entity as hurt.
        this.health -= amount;
        if (this.health < 0) {
            this.health = 0;
        }
        this.animFrame = 1;
        if (!this.hitRecorded) {
            // The push comes from the source's getPushX and getPushY for this target, both 0 in
            // this class, and applies only for the first hit of an update.
            this.addPush(source.getPushX(this), source.getPushY(this));
            this.hitRecorded = true;
        }
    }

    protected void onDeath() {
    }

    protected void updateDeath() {
    }

    public void startDeath() {
        this.health = 0;
        // onDeath runs only on the first call; later calls still reset frame to 0 and restart the
        // death effect.
        if (!this.dying) {
            this.onDeath();
        }
        this.dying = true;
        this.frame = 0;
    }

    public double getPushX(GameEntity other) {
        return 0.0D;
    }

    public double getPushY(GameEntity other) {
        return 0.0D;
    }

    protected int adjustDamage(int amount, GameEntity source) {
        return amount;
    }

    public int getScreenX() {
        return this.screenX;
    }

    public int getScreenY() {
        return this.screenY;
    }

    public void onOverlap(Layer layer) {
    }

    public int resolveCollisions(SyncList<Layer> layers) {
        int hitIndex = -1;
        if ((this.skipResolve) || (layers == null)) {
            return hitIndex;
        }
        double startX = this.posX;
        double startVelX = this.velX;
        double nextX = startX + startVelX + this.pushX;
        double startY = this.posY;
        double startVelY = this.velY;
        double nextY = startY + startVelY + this.pushY;
        // Half sizes use integer division before widening to double, so width 15 gives 7.0.
        double halfWidth = this.width / 2;
        double halfHeight = this.height / 2;
        // Entries are checked from last to first, and dead ones are skipped unless collideAll is
        // set, so hitIndex ends as the lowest index that overlapped.
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer other = layers.get(i);
            if (this.collideAll || other != null && !other.isDead()) {
                double otherX = other.posX;
                double otherY = other.posY;
                double otherHalfWidth = other.width / 2;
                double otherHalfHeight = other.height / 2;
                double reachX = halfWidth + otherHalfWidth;
                double reachY = halfHeight + otherHalfHeight;
                // The overlap test uses the predicted position after velocity and push; boxes
                // whose edges only touch do not count.
                if ((MathUtils.absDouble(nextX - otherX) >= reachX) || (MathUtils.absDouble(nextY - otherY) >= reachY)) {
                    continue;
                }
                onOverlap(other);
                other.onOverlappedBy(this);

                // directions in which this entity is pushed out of the other one
                int dirX = 0;
                int dirY = 0;
                // If the boxes already overlapped horizontally before the move, the contact is
                // vertical; if they overlapped vertically, it is horizontal.
                if (MathUtils.absDouble(this.posX - otherX) < reachX) {
                    if (otherY < this.posY) {
                        dirY = 1;
                    } else {
                        dirY = -1;
                    }
                } else if (MathUtils.absDouble(this.posY - otherY) < reachY) {
                    if (otherX < this.posX) {
                        dirX = 1;
                    } else {
                        dirX = -1;
                    }
                } else {
                    // overlapping on neither axis before the move: find which side was touched first
                    double time = (MathUtils.absDouble(this.posX - otherX) - reachX) / MathUtils.absDouble(this.velX + this.pushX);
                    // time is the fraction of this update's x motion needed to reach horizontal
                    // contact, and the y position at that moment decides the side. At the corner,
                    // within 1e-5, both axes are pushed out; below reachY the contact is vertical;
                    // otherwise it is horizontal. With no y motion it is treated as vertical.
                    double contactY = this.posY + time * (this.velY + this.pushY);
                    double distanceY = MathUtils.absDouble(contactY - otherY);
                    if ((this.velY == 0.0D) && (this.pushY == 0.0D)) {
                        if (otherY < this.posY) {
                            dirY = 1;
                        } else {
                            dirY = -1;
                        }
                    } else if (MathUtils.absDouble(distanceY - reachY) < 1.0E-005d) {
                        if (otherY < this.posY) {
                            dirY = 1;
                        } else {
                            dirY = -1;
                        }
                        if (otherX < this.posX) {
                            dirX = 1;
                        } else {
                            dirX = -1;
                        }
                    } else if (distanceY < reachY) {
                        if (otherY < this.posY) {
                            dirY = 1;
                        } else {
                            dirY = -1;
                        }
                    } else {
                        if (otherX < this.posX) {
                            dirX = 1;
                        } else {
                            dirX = -1;
                        }
                    }
                }
                // Snapping puts the edges exactly in contact: with half widths 8 and 5 and otherX
                // 100, dirX 1 moves posX to 113, and velocity and push on that axis become zero.
                if (dirX == 1) {
                    setPosX(otherX + otherHalfWidth + halfWidth);
                } else if (dirX == -1) {
                    setPosX(otherX - otherHalfWidth - halfWidth);
                }
                if (dirX != 0) {
                    this.pushX = 0.0D;
                    this.velX = 0.0D;
                }
                if (dirY == 1) {
                    setPosY(otherY + otherHalfHeight + halfHeight);
                } else if (dirY == -1) {
                    setPosY(otherY - otherHalfHeight - halfHeight);
                }
                if (dirY != 0) {
                    this.pushY = 0.0D;
                    this.velY = 0.0D;
                }
                hitIndex = i;
            }
        }
        if (hitIndex != -1) {
            correctOverlap(layers.get(hitIndex), startX, startY, startVelX, startVelY);
            // A true checkCollision undoes the resolution, restoring start position and velocity,
            // and reports no hit; in this class it always returns false.
            if (checkCollision(layers.get(hitIndex), startX, startY, startVelX, startVelY)) {
                setPos(startX, startY);
                this.velX = startVelX;
                this.velY = startVelY;
                hitIndex = -1;
            }
        }
        return hitIndex;
    }

    public boolean isColliding(GameEntity other) {
        // Only this entity's hit size is checked for zero; other's hit size is not.
        if ((this.health <= 0) || (other.health <= 0) || (this.hitWidth == 0) || (this.hitHeight == 0)
                || (this.disabled) || (other.disabled)) {
            return false;
        }

        return overlaps(other);
    }

    public boolean isMuted() {
        return (this.flags & 16384) != 0;
    }

    public boolean isHurt() {
        return this.animFrame != 0;
    }

    public boolean isDead() {
        // Dead means the death effect has run its full lifetime; a dying entity short of that
        // still renders.
        return isExpired();
    }

    public boolean isExpired() {
        return (this.dying) && (this.lifetime <= this.frame);
    }

    public boolean overlaps(GameEntity other) {
        int dx = this.screenX - other.screenX;
        int dy = this.screenY - other.screenY;
        // The shift binds after the addition, so reach is half the summed hit sizes: hitWidth 10
        // and 6 give 8, so the centres may differ by at most 7 on x.
        int reachX = this.hitWidth + other.hitWidth >> 1;
        int reachY = this.hitHeight + other.hitHeight >> 1;
        return (-reachX < dx) && (dx < reachX) && (-reachY < dy) && (dy < reachY);
    }

    public boolean isIgnored() {
        return (this.flags & 8192) != 0;
    }

    public boolean isLethal() {
        return (this.flags & 4096) != 0;
    }
}
