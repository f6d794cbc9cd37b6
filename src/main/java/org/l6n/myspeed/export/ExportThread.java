package org.l6n.myspeed.export;

import android.content.Context;

import java.io.File;
import java.util.Date;

import org.l6n.myspeed.data.IDataService;

// PLACEHOLDER: to be written
public class ExportThread implements Runnable {

    public ExportThread(Context pContext, IDataService pDataService, File pFolder, IExporter pExporter,
            Date pFrom, Date pTo) {
    }

    @Override
    public void run() {
    }
}
