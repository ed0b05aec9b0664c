package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The type tree of "homed/programtype/get_list". Element 0 of type_list is the root.
 */
public class TypeListObject {

	@Expose
	private List<TypeChildren> type_list;

	public List<TypeChildren> getType_list() {
		return type_list;
	}

	/**
	 * A node of the type tree. It travels in fragment arguments, so it is Serializable, and its
	 * parent link, set by the app and not sent by the server, travels with it.
	 */
	public static class TypeChildren implements Serializable {
		@Expose
		private int id;
		@Expose
		private String name;
		@Expose
		private List<TypeChildren> children;
		private TypeChildren parentTypeChildren;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<TypeChildren> getChildren() {
			return children;
		}

		public TypeChildren getParentTypeChildren() {
			return parentTypeChildren;
		}

		public void setParentTypeChildren(TypeChildren parentTypeChildren) {
			this.parentTypeChildren = parentTypeChildren;
		}
	}
}
