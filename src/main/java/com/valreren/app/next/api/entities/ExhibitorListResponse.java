package com.valreren.app.next.api.entities;

import com.valreren.app.next.response.ResponseInterface;

import java.util.ArrayList;

/**
 * Exhibitors of an event, as answered by GET api/exhibitor/{app_event}/list.
 */
public class ExhibitorListResponse extends ArrayList<ExhibitorResponseItem> implements ResponseInterface {
}
