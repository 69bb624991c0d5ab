/*
 * Moves pages with a horizontal slide. A single byte turnState set by moveBy drives PageTurner's
 * turnPage. A gesture starts at ACTION_DOWN, which clears the state. Drags past the touch slop
 * call moveBy with the offset, and ACTION_UP either completes the dragged turn or maps a tap's
 * zone to a direction. startTurn reuses the same moveBy path for programmatic turns.
 */
package reader15;

import android.view.MotionEvent;

public final class SlideTurnAnimation extends PageTurner {
    public SlideTurnAnimation(PageTurnManager container) {
        super(container);
    }

    @Override
    public final boolean startTurn(int type, boolean absolute) {
        // Clears any earlier state so moveBy picks a fresh one. Type 3 passes -1 and chooses from
        // the 2/4/8/41 states; every other type passes 1 and chooses from 3/5/9/51.
        turnState = 0;
        moveBy(type == 3 ? -1 : 1);
        turnPage(turnState, absolute);
        return true;
    }

    @Override
    public final void startAnimate(int direction) {
        sendTurn(direction);
    }

    @Override
    public final boolean onTouch(android.view.MotionEvent event) {
        // Every path through this switch returns true, so the event is always reported as
        // consumed, including actions not listed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                turnState = 0;
                scrollPosition = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX() - downX;
                // Offsets inside the touch slop change nothing, so a short jitter still counts as
                // a tap at ACTION_UP.
                if (isBeyondTouchSlop(moveX)) {
                    moveBy(moveX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getRawX(), upY = event.getRawY();
                // A non-zero state means a drag already chose the direction, so the turn is
                // finished without looking at the tap zone.
                if (turnState != 0) {
                    turnPage(turnState, true);
                    return true;
                }
                byte zone = container.getTouchZone(upX, upY);
                // Left zones (3) go through moveBy(1) and right zones (2) go through moveBy(-1);
                // any other point turns with state 1.
                if (zone == 3) {
                    moveBy(1);
                    turnPage(turnState, true);
                    return true;
                } else if (zone == 2) {
                    moveBy(-1);
                    turnPage(turnState, true);
                    return true;
                } else if (zone == 1) {
                    turnPage(zone, true);
                }
                return true;
        }
        return true;
    }

    // picks the turn state from the drag direction and remembers the last position
    public final void moveBy(float position) {
        if (turnState == 0) {
            if (position > 0) {
                switch (canTurnPage(1)) {
                    case 0:
                        turnState = 3;
                        break;
                    case 1:
                        turnState = 5;
                        break;
                    default:
                        switch (getTurnMode(1)) {
                            case 0:
                                turnState = 3;
                                break;
                            case 1:
                                turnState = 9;
                                break;
                            default:
                                turnState = 51;
                                break;
                        }
                        break;
                }
            } else {
                switch (canTurnPage(3)) {
                    case 0:
                        turnState = 2;
                        break;
                    case 1:
                        turnState = 4;
                        break;
                    default:
                        switch (getTurnMode(3)) {
                            case 0:
                                turnState = 2;
                                break;
                            case 1:
                                turnState = 8;
                                break;
                            default:
                                turnState = 41;
                                break;
                        }
                        break;
                }
            }
        } else if (turnState == 3 || turnState == 7) {
            turnState = position < scrollPosition ? (byte) 7 : (byte) 3;
        } else if (turnState == 2 || turnState == 6) {
            // The mirror of the pair above: moving back above the last position gives 6, otherwise
            // 2. States 4, 5, 8, 9, 41 and 51 never change here.
            turnState = !(position <= scrollPosition) ? (byte) 6 : (byte) 2;
        }
        // Stored on every call, so the next comparison uses the latest drag offset.
        scrollPosition = position;
    }
}
