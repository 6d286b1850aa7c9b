/*
 * Holds one side's nine players and runs base-running and the count of strikes, balls, outs and
 * runs for that side. The same nine Target objects serve as batters and runners when the side bats
 * and as fielders when it fields; updateSlots must run after each change of side to rebuild the
 * role indexes and the links to the shared bases in Display. tick drives every player each frame,
 * and tryMove, resolveMoves and settle move runners between the four Display bases. The snapshot
 * array keeps the players in 1-based numbered order for key and touch lookups.
 */
import javax.microedition.lcdui.Graphics;

public final class Board {

   /**
    * Every player on the board; in batting mode entries 0 to 3 are the four who can bat or run.
    */
   Target[] cells = new Target[9];
   private boolean batting = false;
   private boolean locked = false;
   private boolean remote = false;
   private int shortstopIndex;
   private int catcherIndex;
   private int secondBasemanIndex;
   private int batterIndex;
   private int pitcherIndex;
   /**
    * Runners registered by updateSlots for types 2, 4, 5 and 6, in base order 0 to 3; entries stay
    * null until such a type is seen.
    */
   private Target[] primaries;
   /**
    * Filled with the same objects as cells by updateSlots, so number n in tryMove, getLaid and
    * findAt maps to entry n-1.
    */
   private Target[] snapshot = new Target[9];
   /**
    * Fielders registered in fielding mode for types 11, 12, 13, 7 and 14, in that order.
    */
   private Target[] specials = new Target[5];
   private int strikes = 0;
   private int balls = 0;
   private int playerId;
   private int score;
   private int outCount;
   private int total;
   /**
    * Index of the last player tick saw as selected; -1 means no fly catch is waiting.
    */
   private int pendingIndex = -1;
   boolean dirty = false;

   Board(int playerId, boolean batting, boolean locked, boolean remote) {
      this.remote = remote;
      this.primaries = new Target[4];

      for(int i = 0; i < 9; ++i) {
         this.cells[i] = new Target(batting?Display.battingImages[i]:Display.fieldingImages[i], this);
      }

      this.locked = locked;
      this.batting = batting;
      this.playerId = playerId;
      this.total = 0;
      // Runs last because updateSlots reads batting to decide whether to register runners or
      // fielders.
      this.updateSlots();
   }

   final boolean isLocked() {
      return this.locked;
   }

   /**
    * Clears every role index, then rescans all nine players. When two players share a role, the
    * later index wins because each match overwrites the last. Each player is reset and given its
    * number i + 1, which is the 1-based number tryMove and getLaid expect. catcherIndex is only
    * set in fielding mode, so getCatcher returns null while batting.
    */
   final void updateSlots() {
      this.secondBasemanIndex = -1;
      this.batterIndex = -1;
      this.pitcherIndex = -1;
      this.shortstopIndex = -1;
      this.catcherIndex = -1;
      this.pendingIndex = -1;
      if(this.batting) {
         boolean hasBatter = false;

         // Only entries 0 to 3 are checked, so a batter elsewhere on the board does not count.
         for(int i = 0; i < 4; ++i) {
            if(this.cells[i].isAtBat()) {
               hasBatter = true;
               break;
            }
         }

         // without a batter at the plate, the first one on the bench comes to bat
         if(!hasBatter) {
            for(int i = 0; i < 4; ++i) {
               if(this.cells[i].isHeld()) {
                  this.cells[i].release();
                  break;
               }
            }
         }
      }

      for(int i = 0; i < 9; ++i) {
         if(this.cells[i].isSecondBaseman()) {
            this.secondBasemanIndex = i;
         }

         if(this.cells[i].isPitcher()) {
            this.pitcherIndex = i;
         }

         if(this.cells[i].isAtBat()) {
            this.batterIndex = i;
         }

         if(this.cells[i].isShortstop()) {
            this.shortstopIndex = i;
         }

         this.cells[i].resetSlot();
         this.cells[i].refresh();
         this.cells[i].setIndex(i + 1);
         this.cells[i].activate();
         this.snapshot[i] = this.cells[i];
         if(this.batting) {
            // Each runner type is also bound to its base, so the base and this board refer to the
            // same Target.
            if(this.cells[i].type == 2) {
               this.primaries[0] = this.cells[i];
               Display.getBase(0).setRunner(this.cells[i]);
            }

            if(this.cells[i].type == 4) {
               this.primaries[1] = this.cells[i];
               Display.getBase(1).setRunner(this.cells[i]);
            }

            if(this.cells[i].type == 5) {
               this.primaries[2] = this.cells[i];
               Display.getBase(2).setRunner(this.cells[i]);
            }

            if(this.cells[i].type == 6) {
               this.primaries[3] = this.cells[i];
               Display.getBase(3).setRunner(this.cells[i]);
            }
         } else {
            if(this.cells[i].type == 11) {
               this.specials[0] = this.cells[i];
               Display.getBase(0).setGuard(this.cells[i]);
               this.catcherIndex = i;
            }

            if(this.cells[i].type == 12) {
               this.specials[1] = this.cells[i];
            }

            if(this.cells[i].type == 13) {
               this.specials[2] = this.cells[i];
            }

            if(this.cells[i].type == 7) {
               this.specials[3] = this.cells[i];
            }

            if(this.cells[i].type == 14) {
               this.specials[4] = this.cells[i];
            }
         }
      }

   }

   /**
    * Returns the first registered fielder whose base index equals side, or null if none matches.
    */
   final Target getBaseman(int side) {
      for(int i = 0; i < 5; ++i) {
         if(this.specials[i].getBaseIndex() == side) {
            return this.specials[i];
         }
      }

      return null;
   }

   final Target getSecondBaseman() {
      return this.secondBasemanIndex == -1?null:this.cells[this.secondBasemanIndex];
   }

   final Target getShortstop() {
      return this.shortstopIndex == -1?null:this.cells[this.shortstopIndex];
   }

   final Target getCatcher() {
      return this.catcherIndex == -1?null:this.cells[this.catcherIndex];
   }

   final Target getPitcher() {
      return this.pitcherIndex == -1?null:this.cells[this.pitcherIndex];
   }

   final Target getBatter() {
      return this.batterIndex == -1?null:this.cells[this.batterIndex];
   }

   final void paint(Graphics g, int x, int y) {
      for(int i = 0; i < 9; ++i) {
         this.cells[i].draw(g, x, y);
      }

   }

   final boolean hasFlyCatch() {
      return this.pendingIndex != -1;
   }

   /**
    * Hands the projectile to the waiting catcher, or cancels the catch when it is null; either way
    * the wait is cleared afterwards.
    */
   final void dropPending(Projectile projectile) {
      if(this.pendingIndex != -1) {
         if(projectile != null) {
            this.cells[this.pendingIndex].acceptProjectile(projectile);
         } else {
            this.cells[this.pendingIndex].cancel();
         }

         this.cells[this.pendingIndex].cancel();
      }

      this.pendingIndex = -1;
   }

   /**
    * Updates all nine players in index order; a run is counted once for each player that reports
    * isScored on this tick.
    */
   final void tick(Projectile projectile, int delta, boolean flag) {
      for(int i = 0; i < 9; ++i) {
         this.cells[i].update(projectile, delta, flag);
         if(this.cells[i].selected) {
            this.pendingIndex = i;
         }

         if(this.cells[i].isScored()) {
            this.cells[i].scorePoint();
            ++this.score;
         }
      }

   }

   final Target getFielder(int index) {
      return this.cells[index];
   }

   final boolean isBatting() {
      return this.batting;
   }

   final boolean isFielding() {
      return !this.batting;
   }

   final boolean anyActive() {
      for(int i = 0; i < 9; ++i) {
         if(this.cells[i].isActive()) {
            return true;
         }
      }

      return false;
   }

   final Target getOutfielder(int index) {
      // Index 0 maps to entry 6 and 1 to entry 7; any other value maps to entry 8.
      return index == 0?this.cells[6]:(index == 1?this.cells[7]:this.cells[8]);
   }

   final Target getInfielder(int index) {
      // Indexes 0 to 2 map to entries 2 to 4; any other value maps to entry 5.
      return index == 0?this.cells[2]:(index == 1?this.cells[3]:(index == 2?this.cells[4]:this.cells[5]));
   }

   final boolean hasMovable() {
      for(int i = 0; i < 4; ++i) {
         if(this.primaries[i] != null && !this.primaries[i].isHeld() && !this.primaries[i].isDone()) {
            return true;
         }
      }

      return false;
   }

   /**
    * number is 1-based. A playable player who is not active leaves its slot for the next base;
    * from slot 3 the next base is base 0, which is refused while base 0 reports holdsBall. From
    * slot 1, for example, the move goes to base 2 only if base 2 is empty. An active player is
    * only held in place, and that path returns true even when no hold happens.
    */
   final boolean tryMove(int number) {
      boolean playable = this.snapshot[number - 1].isPlayable();
      if(!playable) {
         return false;
      } else if(!this.snapshot[number - 1].isActive()) {
         int slot = this.snapshot[number - 1].getSlotIndex();
         if(slot + 1 >= 4) {
            if(Display.getBase(0).holdsBall()) {
               return false;
            } else {
               this.snapshot[number - 1].leave();
               Display.getBase(0).setIncoming(this.snapshot[number - 1]);
               Display.getBase(slot).setRunner(null);
               return true;
            }
         } else if(Display.getBase(slot + 1).isEmpty()) {
            this.snapshot[number - 1].leave();
            Display.getBase(slot + 1).setIncoming(this.snapshot[number - 1]);
            Display.getBase(slot).setRunner(null);
            return true;
         } else {
            return false;
         }
      } else {
         boolean canHold = this.snapshot[number - 1].isPlayable();
         if(canHold) {
            canHold = this.snapshot[number - 1].getSlotIndex() >= 0;
            if(canHold && Display.getBase(this.snapshot[number - 1].getSlotIndex()).isEmpty()) {
               this.snapshot[number - 1].hold();
            }
         }

         return true;
      }
   }

   public final void finishTurn() {
      // Reactivates the first four numbered players; runners still on bases are then deactivated
      // unless the board is locked.
      for(int i = 3; i >= 0; --i) {
         this.snapshot[i].activate();
      }

      for(int i = 3; i >= 0; --i) {
         if(Display.hasRunner(i) && !this.locked) {
            Display.getRunner(i).deactivate();
         }
      }

   }

   /**
    * Walks from base 3 down to 0, so each lead runner moves before the runner behind it checks
    * whether the next base is empty. Returns true if any runner moved.
    */
   final boolean resolveMoves() {
      this.dirty = false;

      for(int i = 3; i >= 0; --i) {
         if(Display.getBase(i).isReady()) {
            if(i + 1 >= 4) {
               Display.getRunner(i).leave();
               Display.getBase(0).setIncoming(Display.getBase(i).getRunner());
               Display.getBase(i).setRunner(null);
               this.dirty = true;
            } else if(Display.getBase(i + 1).isEmpty()) {
               Display.getRunner(i).leave();
               Display.getBase(i + 1).setIncoming(Display.getBase(i).getRunner());
               Display.getBase(i).setRunner(null);
               this.dirty = true;
            }
         }
      }

      return this.dirty;
   }

   /**
    * Returns true only when the projectile is not locked and has a target that either covers the
    * matching base or is the shortstop throwing to base 0. A side above 3 counts as base 0, so
    * side 4 is treated like home.
    */
   static boolean isThrownToBase(int side, Projectile projectile) {
      if(projectile.isLocked()) {
         return false;
      } else {
         boolean hasTarget = projectile.hasTarget();
         if(!hasTarget) {
            return false;
         } else {
            int effectiveSide = side > 3?0:side;
            if(projectile.getTarget().coversBase()) {
               if(projectile.getTarget().getBaseIndex() == effectiveSide) {
                  return true;
               } else {
                  return false;
               }
            } else if(projectile.getTarget().isShortstop()) {
               return effectiveSide == 0;
            } else {
               return false;
            }
         }
      }
   }

   final Target getNearFielder(int index) {
      return this.specials[index];
   }

   /**
    * A direction below 1 activates the target; 1 or more deactivates it.
    */
   static void assignSlot(int direction, Target target) {
      if(direction < 1) {
         target.activate();
      } else {
         target.deactivate();
      }

   }

   final Target getLaid(int number) {
      // Returns null for a player who is not playable, so callers need no separate check.
      return !this.snapshot[number - 1].isPlayable()?null:this.snapshot[number - 1];
   }

   final void toggleSide() {
      this.batting = !this.batting;
   }

   /**
    * Picks the image set from the current side, so it must run after toggleSide to show the new
    * side.
    */
   final void reloadImages() {
      for(int i = 0; i < 9; ++i) {
         this.cells[i].setImage(this.batting?Display.battingImages[i]:Display.fieldingImages[i]);
      }

   }

   final void resetStrikes() {
      this.strikes = 0;
   }

   /**
    * addOut resets strikes to 0, so the modulo is true on the third strike, for example 1, 2, then
    * 3 gives an out and a count of 0.
    */
   final void addStrike() {
      ++this.strikes;
      if(this.strikes % 3 == 0) {
         this.addOut();
      }

   }

   final void addBall() {
      ++this.balls;
   }

   final int getStrikes() {
      return this.strikes;
   }

   final int getBalls() {
      return this.balls;
   }

   final int getPlayerId() {
      return this.playerId;
   }

   final boolean isRemote() {
      return this.remote;
   }

   final int getScore() {
      return this.score;
   }

   final void addOut() {
      System.out.println("striker je out");
      ++this.outCount;
      this.strikes = 0;
   }

   final int getOutCount() {
      return this.outCount;
   }

   /**
    * Clears the count, outs and score but keeps total, which only resetAll clears.
    */
   final void resetRound() {
      this.balls = 0;
      this.strikes = 0;
      this.outCount = 0;
      this.score = 0;
   }

   final void resetAll() {
      this.balls = 0;
      this.strikes = 0;
      this.outCount = 0;
      this.score = 0;
      this.total = 0;
   }

   final void addToTotal(int amount) {
      this.total += amount;
   }

   final int getTotal() {
      return this.total;
   }

   /**
    * Returns the first numbered player whose area contains the point, or null.
    */
   final Target findAt(int x, int y) {
      for (int i = 0; i < 9; ++i) {
         if (this.snapshot[i].contains(x, y)) {
            return this.snapshot[i];
         }
      }
      return null;
   }

   /**
    * Only acts while batting. A runner still heading for base 1 is dismissed and charged as an
    * out, incoming runners are cleared from all four bases, and each of the first four players who
    * is not done finishes if its slot is 0 to 3 and that base is empty.
    */
   final void settle() {
      if (!this.batting) {
         return;
      }
      if (Display.getBase(1).hasIncoming()) {
         Display.getBase(1).getIncoming().dismiss();
         this.addOut();
      }
      for (int i = 0; i < 4; ++i) {
         Display.getBase(i).setIncoming(null);
      }
      for (int i = 0; i < 4; ++i) {
         if (!this.cells[i].isDone()) {
            int s = this.cells[i].getSlotIndex();
            boolean ok = s > -1 && s < 4;
            if (ok && Display.getBase(this.cells[i].getSlotIndex()).isEmpty()) {
               this.cells[i].finish();
            }
         }
      }
   }

}
