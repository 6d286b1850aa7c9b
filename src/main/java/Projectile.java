/*
 * Models the ball as one sprite with a ground position (curX/curY) and a drawn position raised by
 * a sine lift (drawX/drawY). pitchTo precomputes up to 100 path points that updatePitch replays
 * while testing them against a bat box, and hitBall or finishSwing switch it to free bouncing.
 * launchHit and throwTo start a fixed-point flight along an angle that update advances, halving
 * range and lift at each bounce. launchBounce, dropTo and deflect start rolls advanced by
 * updateBounce. The static frozen and launched flags are shared by all instances.
 */
import javax.microedition.lcdui.Graphics;

public final class Projectile {

	/**
	 * Distances, compared with travel >> 6, of the first landing, a point among the later bounces,
	 * and the final stop; filled by launchHit.
	 */
	private int[] thresholds = new int[3];
	/**
	 * Hit power: 0 high, 1 medium, 2 low, 3 max; picks range and peak lift in launchHit.
	 */
	private int state = 2;
	private boolean reversed = false;
	private boolean hit = false;
	private boolean hitRight = false;
	private int startDist;
	private int originX;
	private int originY;
	private boolean active = false;
	private int lift = 0;
	private int angleStep = 0;
	private int maxLift;
	private int baseX;
	private int baseY;
	private int angle;
	private int travel;
	private int range;
	private int step;
	private boolean locked = false;
	private Target lockedTarget;
	private Target target;
	private Target pendingTarget;
	private int spread;
	/**
	 * Static, so shared by all instances: true once the pitch has been struck, switching
	 * updatePitch to free flight and hiding the hit ring.
	 */
	private static boolean frozen;
	private static boolean launched;
	private boolean arcing = false;
	private int lowGate;
	private int highGate;
	private int dx;
	private int dy;
	private int arc0X;
	private int arc0Y;
	private int arc2X;
	private int arc2Y;
	private int arc1X;
	private int arc1Y;
	private int endAngle;
	private boolean arcVisible = false;
	private int curX;
	private int curY;
	private int drawX;
	private int drawY;
	private int shapeW = 50;
	private int shapeH = 50;
	private int halfW = 50;
	private int halfH = 50;
	private int goalX;
	private int goalY;
	private int heading = 0;
	private int startX;
	private int startY;
	private int progress;
	private int speed;
	private int height;
	private int liftNow;
	private int phase;
	private int phaseStep;
	private boolean homing = false;
	private boolean decelerate = false;
	private int frame = 0;
	private boolean curved = false;
	private boolean curveLeft = true;
	private int boxX;
	private int boxY;
	private int boxX2;
	private int boxY2;
	private int hitX = 0;
	private int hitY = 0;
	private int peakIndex = 0;
	private boolean aimed = false;
	/**
	 * Per step of the pitch: x, ground y, drawn y, sprite frame, and lift (ground y minus drawn
	 * y).
	 */
	private int[][] path = new int[120][5];
	private int pathIndex = 0;
	private int gravity;
	private int pathTime;
	private boolean bigRing;

	final void clearAimed() {
		aimed = false;
	}

	final void setPowerHigh() {
		state = 0;
	}

	final void setPowerMedium() {
		state = 1;
	}

	final void setPowerLow() {
		state = 2;
	}

	final void setPowerMax() {
		state = 3;
	}

	final boolean isPowerMax() {
		return state == 3;
	}

	/**
	 * Scales a length tuned for a catcher height of 78; e.g. with catcherHeight 39, scale(160)
	 * gives 80.
	 */
	private static int scale(int value) {
		return (value * BaseballView.catcherHeight) / 78;
	}

	final void resetPosition() {
		originX = originY = curX = curY = 10;
		lift = 0;
		active = locked = false;
	}

	/**
	 * dx and dy keep only the sign of each axis direction by quadrant, shifted to ±8.
	 */
	final void throwTo(Target receiver) {
		active = true;
		target = receiver;
		baseX = originX;
		int deltaY = receiver.y - originY;
		int deltaX = receiver.x - originX;
		angle = ImageLoader.atan2(deltaY, deltaX);
		baseY = originY;
		range = scale(160);
		travel = 0;
		maxLift = BaseballView.pitchSpriteSizes[0][1] >> 1;
		step = 6;
		angleStep = 0;
		lift = 0;
		if(angle == 0) {
			dx = 1;
			dy = 0;
		} else if(angle == 90) {
			dx = 0;
			dy = 1;
		} else if(angle == 180) {
			dx = -1;
			dy = 0;
		} else if(angle == 270) {
			dx = 0;
			dy = -1;
		} else if(angle < 90) {
			dx = 1;
			dy = 1;
		} else if(angle < 180) {
			dx = -1;
			dy = 1;
		} else if(angle < 270) {
			dx = -1;
			dy = -1;
		} else if(angle < 360) {
			dx = 1;
			dy = -1;
		}

		dx <<= 3;
		dy <<= 3;
		setGates(range);
		launched = true;
	}

	final void launchHit() {
		active = true;
		arcVisible = true;
		arcing = true;
		// Max power halves the angle step, so each bounce takes 60 updates instead of 30.
		step = state == 3?3:6;
		// Each power picks a base range plus a random multiple of 5; travel grows by range per
		// update.
		range = scale(state == 3?400 + ImageLoader.random(11) * 5:(state == 0?240 + ImageLoader.random(6) * 5:(state == 1?140 + ImageLoader.random(11) * 5:(state == 2?90 + ImageLoader.random(11) * 5:150))));
		travel = 0;
		int launchAngle;
		// After a swing the heading is used as is; otherwise it is mirrored and kept at 226 or
		// more.
		if(reversed) {
			launchAngle = heading;
		} else {
			launchAngle = 360 - heading;
			if(launchAngle < 225) {
				launchAngle = 226;
			}
		}

		angle = launchAngle;
		baseX = originX;
		baseY = originY;
		maxLift = state == 0?3 * BaseballView.pitchSpriteSizes[0][1] / 2:(state == 1?BaseballView.pitchSpriteSizes[0][1]:(state == 2?3 * BaseballView.pitchSpriteSizes[0][1] / 4:BaseballView.pitchSpriteSizes[0][1] << 2));
		angleStep = 0;
		lift = 0;
		// Example: range 256, step 6 gives 30 updates per bounce, first landing 30*256>>6 = 120,
		// total 30*496>>6 = 232, middle threshold 120 + (112>>1) = 176.
		int arcSteps = 180 / step;
		// total distance of all bounces, each half as far as the one before
		int arcLength = arcSteps * (range + (range >> 1) + (range >> 2) + (range >> 3) + (range >> 4)) >> 6;
		thresholds[0] = arcSteps * range >> 6;
		thresholds[1] = thresholds[0] + (arcLength - thresholds[0] >> 1);
		thresholds[2] = arcLength;
		arc0X = originX + (thresholds[0] * ImageLoader.cos(angle) >> 8);
		arc0Y = originY + (thresholds[0] * ImageLoader.sin(angle) >> 8);
		arc1X = originX + (thresholds[1] * ImageLoader.cos(angle) >> 8);
		arc1Y = originY + (thresholds[1] * ImageLoader.sin(angle) >> 8);
		arc2X = originX + (thresholds[2] * ImageLoader.cos(angle) >> 8);
		arc2Y = originY + (thresholds[2] * ImageLoader.sin(angle) >> 8);
		endAngle = ImageLoader.atan2(arc2Y - Display.referenceY, arc2X - Display.referenceX);
		setGates(range);
	}

	final boolean isArcVisible() {
		return arcVisible;
	}

	final int getEndAngle() {
		return endAngle;
	}

	final int getArc2X() {
		return arc2X;
	}

	final int getArc2Y() {
		return arc2Y;
	}

	final int getArc0X() {
		return arc0X;
	}

	final int getArc0Y() {
		return arc0Y;
	}

	final int getArc1X() {
		return arc1X;
	}

	final int getArc1Y() {
		return arc1Y;
	}

	final int getLift() {
		return lift;
	}

	/**
	 * Locked balls follow their holder; active ones move along angle, with lift from the sine of
	 * angleStep so each bounce rises and falls over 0-180 degrees.
	 */
	final void update(boolean slow) {
		frame = 2;
		if(locked) {
			originX = lockedTarget.x;
			originY = lockedTarget.y;
			curX = originX;
			curY = originY;
			drawX = originX;
			drawY = originY;
		} else if(active) {
			if(slow) {
				travel += range / 4;
			} else {
				travel += range;
			}

			originX = baseX + ((travel >> 6) * ImageLoader.cos(angle) >> 8);
			originY = baseY + ((travel >> 6) * ImageLoader.sin(angle) >> 8);
			drawX = originX;
			// drawY uses the lift from the previous update, because lift is recomputed after it.
			drawY = originY - lift;
			curX = originX;
			curY = originY;
			lift = maxLift * ImageLoader.sin(angleStep) >> 8;
			// Each finished bounce halves range and peak lift; once range is 1 or less the flight
			// ends.
			if(range > 1) {
				if(slow) {
					angleStep += step / 4;
				} else {
					angleStep += step;
				}

				if(angleStep >= 180) {
					angleStep = 0;
					range /= 2;
					maxLift /= 2;
					arcing = false;
				}

			} else {
				active = false;
			}
		}
	}

	final int getOriginX() {
		return originX;
	}

	final int getOriginY() {
		return originY;
	}

	final int getRawX() {
		return curX;
	}

	final int getRawY() {
		return curY;
	}

	/**
	 * min + (max - min) gives the larger of the two axis distances.
	 */
	private static int gridDistance(int x1, int y1, int x2, int y2) {
		int distX = Math.abs(x2 - x1);
		int distY = Math.abs(y2 - y1);
		int shorter = Math.min(distX, distY);
		return shorter + (Math.max(distX, distY) - shorter);
	}

	final boolean isLocked() {
		return locked;
	}

	/**
	 * Locking snaps the ball to the holder, stops the flight, and releases and drops any receiver
	 * and pending target; unlocking only clears the holder.
	 */
	final void setLocked(boolean lock, Target holder) {
		locked = lock;
		lockedTarget = lock?holder:null;
		active = lock?false:active;
		if(locked) {
			originX = holder.x;
			originY = holder.y;
			curX = originX;
			curY = originY;
			drawX = originX;
			drawY = originY;
			if(target != null) {
				target.release();
			}

			pendingTarget = target = null;
		}

	}

	final Target getLockedTarget() {
		return lockedTarget;
	}

	/**
	 * The trail marks the ground position and the sprite the lifted one; the yellow ring around
	 * the expected hit point shows only while aimed, unstruck and moving.
	 */
	final void draw(Graphics g, int offsetX, int offsetY) {
		if(BaseballView.ballTrailImage != null && !locked) {
			g.drawImage(BaseballView.ballTrailImage, curX - BaseballView.ballTrailHalfWidth - offsetX, curY - BaseballView.ballTrailHalfHeight - offsetY, 0);
		}

		if(BaseballView.ballSprite != null) {
			BaseballView.ballSprite.setFrame(frame);
			BaseballView.ballSprite.setPosition(drawX - halfW - offsetX, drawY - halfH - offsetY);
			BaseballView.ballSprite.paint(g);
			if(aimed && !frozen && speed != 0) {
				g.setColor(16776960);
				if(bigRing) {
					g.drawArc(hitX - BaseballView.ballStepLarge, hitY - BaseballView.ballStepLarge, BaseballView.ballSpanLarge, BaseballView.ballSpanLarge, 0, 360);
				} else {
					g.drawArc(hitX - BaseballView.ballStepSmall, hitY - BaseballView.ballStepSmall, BaseballView.ballSpanSmall, BaseballView.ballSpanSmall, 0, 360);
				}
			}
		}
	}

	final void clearArcVisible() {
		arcVisible = false;
	}

	final void reset() {
		// The drawn position ends at -100 and the size at zero; speed is zeroed, so bounce and
		// pitch updates do nothing until a new launch.
		drawY = drawX = curX = curY = -100;
		halfW = halfH = shapeW = shapeH = 0;
		curX = curY = progress = speed = frame = 0;
		pendingTarget = null;
		launched = locked = false;
	}

	final void place(int x, int y, int bounce) {
		halfW = (shapeW = BaseballView.ballFrameWidth) >> 1;
		halfH = (shapeH = BaseballView.ballFrameHeight) >> 1;
		curX = drawX = x;
		curY = drawY = y;
		speed = progress = 0;
		height = bounce;
		frozen = false;
		frame = 0;
	}

	final void setSize(int width, int heightValue) {
		halfW = (shapeW = width) >> 1;
		halfH = (shapeH = heightValue) >> 1;
	}

	/**
	 * Ground position runs from startX/startY along heading by progress >> 5 pixels; each hop is a
	 * sine arc over phase 0-180.
	 */
	final void updateBounce() {
		if(speed != 0) {
			progress += speed;
			curX = startX + ((progress >> 5) * ImageLoader.cos(heading) >> 8);
			curY = startY + ((progress >> 5) * ImageLoader.sin(heading) >> 8);
			if(homing && Math.abs(goalX - curX) < BaseballView.catchRadius && Math.abs(goalY - curY) < BaseballView.catchRadius) {
				speed = 0;
			}

			phase += phaseStep;
			if(phase >= 180) {
				phase = 0;
				// Decelerating rolls lose three quarters of speed and height per hop and hop
				// faster; others halve height and keep 3/4 speed, e.g. speed 64 and height 40
				// become 48 and 20.
				if(decelerate) {
					speed /= 4;
					height /= 4;
					phaseStep += 4;
				} else {
					height >>= 1;
					speed = 3 * speed / 4;
				}

				++frame;
				if(frame > 2) {
					frame = 2;
				}
			}

			liftNow = ImageLoader.sin(phase) * height >> 8;
			drawX = curX;
			drawY = curY - liftNow;
		}
	}

	/**
	 * Ignored while moving; rollSpeed must be non-zero, since it divides the distance.
	 */
	final void launchBounce(int targetX, int targetY, boolean stopAtGoal, int rollSpeed) {
		if(speed == 0) {
			startX = curX;
			startY = curY;
			speed = progress = 0;
			speed = rollSpeed;
			goalX = targetX;
			goalY = targetY;
			// Ticks to the target are distance*32/speed + 2; phaseStep spreads arcAngle over them,
			// starting at phase 90, the top of the arc.
			int frames = (ImageLoader.distance(startX, startY, targetX, targetY) << 5) / speed + 2;
			heading = ImageLoader.atan2(targetY - startY, targetX - startX);
			phase = 90;
			phaseStep = BaseballView.arcAngle / frames;
			homing = stopAtGoal;
			decelerate = false;
			launched = true;
		}
	}

	final void dropTo(int targetX, int targetY, int dropSpeed) {
		if(speed == 0) {
			startX = curX;
			startY = curY;
			speed = progress = 0;
			speed = dropSpeed;
			goalX = targetX;
			goalY = targetY;
			heading = ImageLoader.atan2(targetY - startY, targetX - startX);
			phase = 90;
			// Example: 100 pixels at speed 64 is 50 ticks, so phaseStep is 50/90 + 5 = 5.
			phaseStep = ((ImageLoader.distance(startX, startY, targetX, targetY) << 5) / speed) / 90 + 5;
			homing = false;
			frame = 0;
			decelerate = true;
			launched = true;
		}
	}

	final void deflect(boolean toLeft) {
		speed = progress = 0;
		speed = scale(200);
		homing = false;
		// Mirrors a random hit angle so the ball goes back the other way.
		heading = 360 - randomHitAngle(toLeft);
		reversed = false;
		startX = curX;
		startY = curY;
	}

	final void setStrikeZone(int x, int y, int width, int heightValue) {
		boxX = x;
		boxY = y;
		boxX2 = x + width;
		boxY2 = y + heightValue;
	}

	final void pitchTo(int targetX, int targetY, int pitchSpeed, boolean curve) {
		if(speed == 0) {
			startX = curX;
			startY = curY;
			speed = progress = 0;
			speed = pitchSpeed;
			goalX = targetX;
			goalY = targetY;
			heading = ImageLoader.atan2(targetY - startY, targetX - startX);
			// spread is the tick count plus 3, so it is at least 3 and stageLength below is at
			// least 1.
			spread = (gridDistance(targetX, targetY, curX, curY) << 5) / speed + 3;
			gravity = 4 * height / 3;
			phase = 50;
			// pathTime is degrees times 16: it starts at 752 (47 degrees) and gains about 1840
			// over spread steps, so the lift sine runs from 47 to about 162 degrees.
			phaseStep = 1840 / spread;
			int stageLength = spread / 3;
			homing = decelerate = aimed = false;
			curved = curve;
			if(curved) {
				curveLeft = ImageLoader.random(100) < 50;
				// A curve starts spread/2 degrees off line and turns back one degree every two
				// steps, roughly cancelling that offset by the end.
				heading += curveLeft?-(spread / 2):spread / 2;
			}

			int insideZone = 0;
			int travelled = 0;
			int curveCounter = 0;
			int pathHeading = heading;
			pathIndex = 0;
			pathTime = 752;

			// precompute the flight path until it leaves the screen or 100 steps are filled
			while(true) {
				if(pathIndex >= 100) {
					break;
				}

				travelled += speed;
				int dist = travelled >> 5;
				int pointX = startX + (dist * ImageLoader.cos(pathHeading) >> 8);
				int pointY = startY + (dist * ImageLoader.sin(pathHeading) >> 8);
				pathTime += phaseStep;
				if(curve) {
					if(curveCounter >= 2) {
						if(curveLeft) {
							++pathHeading;
						} else {
							--pathHeading;
						}

						curveCounter = 0;
					}

					++curveCounter;
				}

				path[pathIndex][0] = pointX;
				path[pathIndex][1] = pointY;
				path[pathIndex][2] = pointY - (ImageLoader.sin(pathTime >> 4) * gravity >> 8);
				// The frame falls from 2 to 0 over the three thirds of the trip and stays 0 after.
				path[pathIndex][3] = pathIndex / stageLength;
				path[pathIndex][3] = 2 - (path[pathIndex][3] > 2?2:path[pathIndex][3]);
				path[pathIndex][4] = path[pathIndex][1] - path[pathIndex][2];
				// The ring goes at the midpoint between the steps where the drawn path enters and
				// leaves the strike zone; a later pass replaces it.
				if(insideZone == 0) {
					if(inStrikeZone(path[pathIndex][0], path[pathIndex][2])) {
						insideZone = 1;
						peakIndex = pathIndex;
					}
				} else if(!inStrikeZone(path[pathIndex][0], path[pathIndex][2])) {
					hitX = path[peakIndex + (pathIndex - peakIndex >> 1)][0];
					hitY = path[peakIndex + (pathIndex - peakIndex >> 1)][2];
					insideZone = 0;
				}

				// Leaving the bottom of the display ends the loop, since pathIndex becomes 101;
				// later rows are not written.
				if(path[pathIndex][2] > Display.bottom) {
					pathIndex = 100;
				}

				++pathIndex;
			}

			// updatePitch increments before reading, so row 0 is never shown.
			pathIndex = 0;
		}
	}

	private boolean inStrikeZone(int x, int y) {
		return x > boxX && x < boxX2 && y > boxY && y < boxY2;
	}

	/**
	 * Before the hit, the drawn position is tested against the box batX..batX+ballHalfWidth,
	 * batY..batY+ballHalfHeight; after it, the ball bounces freely.
	 */
	final void updatePitch(int batX, int batY) {
		if(speed != 0) {
			if(!frozen) {
				++pathIndex;
				if(pathIndex < 100) {
					curX = path[pathIndex][0];
					curY = path[pathIndex][1];
					drawX = path[pathIndex][0];
					drawY = path[pathIndex][2];
					frame = path[pathIndex][3];
				}

				hit = false;
				if(drawY >= batY && drawY <= batY + BaseballView.ballHalfHeight && drawX >= batX && drawX <= batX + BaseballView.ballHalfWidth) {
					if(startDist == -1) {
						startDist = progress >> 5;
					}

					hit = true;
					// Contact in the right third of the box counts as hitRight.
					hitRight = curX >= batX + 2 * BaseballView.ballHalfWidth / 3;
					aimed = true;
				}
			} else {
				progress += speed;
				curX = startX + ((progress >> 5) * ImageLoader.cos(heading) >> 8);
				curY = startY + ((progress >> 5) * ImageLoader.sin(heading) >> 8);
				phase += phaseStep;
				if(phase >= 180) {
					height >>= 1;
					speed = 3 * speed / 4;
					phase = 0;
					if(frame < 2) {
						++frame;
					}
				}

				liftNow = ImageLoader.sin(phase) * height >> 8;
				drawX = curX;
				drawY = curY - liftNow;
			}

		}
	}

	final boolean isHit() {
		return frozen?false:hit;
	}

	final void setupPitch(int x, int y, int bounce) {
		halfW = (shapeW = BaseballView.ballFrameWidth) >> 1;
		halfH = (shapeH = BaseballView.ballFrameHeight) >> 1;
		curX = drawX = x;
		drawY = y;
		curY = y + bounce;
		speed = progress = 0;
		height = bounce;
		phase = 70;
		liftNow = bounce;
		// Chooses height so that ImageLoader.sin(70) * height >> 8 gives back bounce.
		height = (liftNow << 8) / ImageLoader.sin(phase);
		frame = 2;
		frozen = false;
		hit = hitRight = false;
		pendingTarget = null;
		// -1 means no contact yet; updatePitch stores the first contact distance.
		startDist = -1;
	}

	final int getTimingGrade() {
		// Grade 0, 1 or 2 by distance from the ring centre, with limits set by ring size.
		int distance = gridDistance(hitX, hitY, drawX, drawY);
		if(bigRing) {
			return distance < BaseballView.catchRangeX?0:(distance < BaseballView.catchRangeMaxX?1:2);
		} else {
			return distance < BaseballView.catchRangeY?0:(distance < BaseballView.catchRangeMaxY?1:2);
		}
	}

	final void setBigRing(boolean big) {
		bigRing = big;
	}

	final boolean isBigRing() {
		return bigRing;
	}

	final void hitBall(boolean big, int power, boolean toLeft) {
		if(!frozen) {
			bigRing = big;
			reversed = true;
			frozen = true;
			curved = false;
			progress = 0;
			startX = curX;
			startY = curY;
			// Power 2, 1, 0 maps to state 0, 1, 2; other values keep the state.
			if(power == 2) {
				state = 0;
			} else if(power == 1) {
				state = 1;
			} else if(power == 0) {
				state = 2;
			}

			// A big hit starts at phase 30 with twice the current lift, otherwise at phase 90;
			// both double speed.
			if(big) {
				phaseStep = 6;
				phase = 30;
				height = path[pathIndex][4] << 1;
				speed = 8 * speed / 4;
				heading = BaseballView.angleMin + 10 + ImageLoader.random(70);
			} else {
				phaseStep = 3;
				phase = 90;
				height = path[pathIndex][4];
				speed = 8 * speed / 4;
				heading = randomHitAngle(toLeft);
			}

			liftNow = ImageLoader.sin(phase) * height >> 8;
		}
	}

	private static int randomHitAngle(boolean toLeft) {
		if(toLeft) {
			return BaseballView.angleMin + 5 + ImageLoader.random(35);
		}

		return BaseballView.angleMax - 5 - ImageLoader.random(35);
	}

	final void finishSwing(boolean high, boolean alternate, boolean big) {
		if(!frozen) {
			hitRight = false;
			bigRing = big;
			frozen = true;
			curved = false;
			reversed = true;
			height = path[pathIndex][4];
			if(hitRight) {
				heading = 270 + ImageLoader.random(46);
				progress = 0;
				speed = 3 * speed / 4;
				phaseStep = 5;
				phase = 90;
				liftNow = ImageLoader.sin(phase) * height >> 8;
			} else if(high) {
				heading = 300 + ImageLoader.random(20);
				progress = 0;
				speed = 5 * speed / 4;
				phaseStep = 4;
				height *= 3;
				// Chooses the phase whose linear share of 90 matches the current lift after the
				// height is raised.
				phase = liftNow * 90 / height;
				liftNow = ImageLoader.sin(phase) * height >> 8;
			} else {
				heading = 250 + ImageLoader.random(65);
				progress = 0;
				phaseStep = 5;
				height <<= 1;
				phase = liftNow * 90 / height;
				liftNow = ImageLoader.sin(phase) * height >> 8;
			}

			startX = curX;
			startY = curY;
		}
	}

	final int getPositionX() {
		return curX;
	}

	final int getPositionY() {
		return curY;
	}

	final int getDrawY() {
		return drawY;
	}

	final int getSpeed() {
		return speed;
	}

	static boolean isLaunched() {
		return launched;
	}

	final boolean passedFirstThreshold() {
		return travel >> 6 >= thresholds[0];
	}

	final boolean passedSecondThreshold() {
		return travel >> 6 >= thresholds[1];
	}

	final boolean isArcing() {
		return arcing;
	}

	private void setGates(int value) {
		lowGate = value * 10 / 100;
		highGate = value * 20 / 100;
	}

	/**
	 * Gates are 10% and 20% of the start range; e.g. from 256 the range reaches 16, under the gate
	 * of 25, after four bounces.
	 */
	final boolean isResting() {
		return lowGate >= range;
	}

	final boolean isBelowHighGate() {
		return highGate >= range;
	}

	final Target getTarget() {
		return target;
	}

	final boolean hasTarget() {
		return target != null;
	}

	final boolean reachedThreshold(int index) {
		return travel >> 6 >= thresholds[index];
	}

	final boolean hasPendingTarget() {
		return pendingTarget != null;
	}

	final void clearPendingTarget() {
		pendingTarget = null;
	}

	final void setPendingTarget(Target next) {
		pendingTarget = next;
	}

	final Target getPendingTarget() {
		return pendingTarget;
	}
}
