package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of "account/user/get_global_right": the periods in which a member may watch. Its keys are
 * those that "account/user/set_global_right" is sent. Serializable because it travels in an
 * Intent to the period editor.
 */
public class GlobalRightObject implements Serializable {

	@Expose
	private List<WorktimeItem> worktime;

	public List<WorktimeItem> getWorktimeList() {
		return worktime;
	}

	public static class WorktimeItem implements Serializable {
		@Expose
		private int days;
		@Expose
		private List<WorkperiodItem> workperiod;

		/**
		 * 0 for every day, 1 to 7 for a day of the week.
		 */
		public int getDay() {
			return days;
		}

		public void setDay(int day) {
			this.days = day;
		}

		public List<WorkperiodItem> getWorkperiodList() {
			return workperiod;
		}

		public void setWorkperiodList(List<WorkperiodItem> workperiodList) {
			this.workperiod = workperiodList;
		}
	}

	/**
	 * A period of a day, in minutes from midnight (0 to 1440). Two periods with the same times
	 * are equal, so a day does not get the same period twice.
	 */
	public static class WorkperiodItem implements Serializable {
		@Expose
		private int starttime;
		@Expose
		private int endtime;

		public int getStart_time() {
			return starttime;
		}

		public void setStart_time(int start_time) {
			this.starttime = start_time;
		}

		public int getEnd_time() {
			return endtime;
		}

		public void setEnd_time(int end_time) {
			this.endtime = end_time;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof WorkperiodItem && ((WorkperiodItem) o).starttime == starttime
					&& ((WorkperiodItem) o).endtime == endtime;
		}

		@Override
		public int hashCode() {
			return starttime * 1441 + endtime;
		}
	}
}
