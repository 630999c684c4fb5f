/*
 * Lists the kinds of ring lists: content lists, lists split by mobile carrier, system sound lists
 * and a plain list. Each constant's toString returns exactly its own constant name, so it matches
 * name().
 */
package com.melnodex.base.bean;

public final class ListTypes {

	public static enum ListType {
		list_artist {
			@Override
			public String toString() {
				return "list_artist";
			}
		},
		list_collect {

			@Override
			public String toString() {
				return "list_collect";
			}

		},
		list_user_collect {

			@Override
			public String toString() {
				return "list_user_collect";
			}

		},
		list_user_favorite {

			@Override
			public String toString() {
				return "list_user_favorite";
			}

		},
		list_user_make {

			@Override
			public String toString() {
				return "list_user_make";
			}

		},

		list_ring_recommon {
			@Override
			public String toString() {
				return "list_ring_recommon";
			}

		},

		list_ring_category {

			@Override
			public String toString() {
				return "list_ring_category";
			}

		},

		list_ring_artist {

			@Override
			public String toString() {
				return "list_ring_artist";
			}

		},

		list_ring_collect {

			@Override
			public String toString() {
				return "list_ring_collect";
			}

		},

		list_ring_search {

			@Override
			public String toString() {
				return "list_ring_search";
			}

		},

		// 按运营商分类
		list_ring_cmcc {
			@Override
			public String toString() {
				return "list_ring_cmcc";
			}

		},
		list_ring_ctcc {
			@Override
			public String toString() {
				return "list_ring_ctcc";
			}

		},
		list_ring_cucc {
			@Override
			public String toString() {
				return "list_ring_cucc";
			}

		},

		// 以下是系统铃声列表
		sys_ringtone {
			@Override
			public String toString() {
				return "sys_ringtone";
			}
		},
		sys_notify {
			@Override
			public String toString() {
				return "sys_notify";
			}
		},
		sys_alarm {
			@Override
			public String toString() {
				return "sys_alarm";
			}
		},

		list_simple {
			@Override
			public String toString() {
				return "list_simple";
			}

		};

		/**
		 * Declared abstract so that every constant must supply its own toString; a new constant
		 * without one will not compile.
		 */
		@Override
		public abstract String toString();
	}

}
