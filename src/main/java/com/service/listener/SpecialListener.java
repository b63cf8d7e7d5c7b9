package com.service.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpecialListener implements ServletContextListener
{

    private static Logger logger = LoggerFactory.getLogger(SpecialListener.class);

    /**
     * Runs once at class load, after the logger field is created; log4j is then reloaded whenever
     * this file (system property log4j.watch, else the path below) changes.
     */
    static
    {
        String filepath = System.getProperty("log4j.watch",
                "E:\\java_code\\CXF_RESTFULL_TEST\\conf\\log4j.xml");
        DOMConfigurator.configureAndWatch(filepath);
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce)
    {
    }

    @Override
    public void contextInitialized(ServletContextEvent sce)
    {
        logger.warn("start!");
    }

}
