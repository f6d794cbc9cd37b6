package org.l6n.myspeed.export;

// PLACEHOLDER: to be written
public interface IExporter {
}
