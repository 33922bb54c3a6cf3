/*
 * What every table fragment's activity provides: the session for the presenter and its selection
 * callback.
 */
package cn.com.pelribex.canyin7.server.table.fragment;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.server.table.controller.TableSelectCallback;

	public interface TableHost {

		AppSession getSettings();

		TableSelectCallback getTableCache();

	}
