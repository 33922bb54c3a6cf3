package cn.com.pelribex.canyin7.server.table.fragment;

import cn.com.pelribex.canyin7.AppSettings;
import cn.com.pelribex.canyin7.server.table.controller.TableSelectCallback;

	public interface TableHost {

		AppSettings getSettings();

		TableSelectCallback getTableCache();

	}
