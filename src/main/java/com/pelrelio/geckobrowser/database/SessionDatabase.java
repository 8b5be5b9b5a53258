package com.pelrelio.geckobrowser.database;

import A0.h_2;

import dao.SessionDao;

/**
 * Base type for the sessions database; the concrete class supplies the DAO.
 */
public abstract class SessionDatabase extends h_2 {
    public static SessionDatabase instance;

    public abstract SessionDao sessionDao();
}
