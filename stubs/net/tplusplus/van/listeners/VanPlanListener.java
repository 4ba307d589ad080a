/*
 * Replacement (stubs/) for the listener of an outside van seating-plan editor that can't be had,
 * written for Red Kite from its callers: VanDesktopPane calls it for each item added to or removed
 * from the plan, and for every change of the plan.
 */
package net.tplusplus.van.listeners;

public interface VanPlanListener
{
	void singleSeatAdded();

	void singleSeatRemoved();

	void doubleSeatAdded();

	void doubleSeatRemoved();

	void removableSingleSeatAdded();

	void removableSingleSeatRemoved();

	void removableDoubleSeatAdded();

	void removableDoubleSeatRemoved();

	void disabledSeatAdded();

	void disabledSeatRemoved();

	void slidingDoorAdded();

	void slidingDoorRemoved();

	void openingDoorAdded();

	void openingDoorRemoved();

	void tailLiftAdded();

	void tailLiftRemoved();

	void stateChanged();
}
