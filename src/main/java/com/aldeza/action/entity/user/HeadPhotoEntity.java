/*
 * Gson mapping of a response whose data is a plain list of strings, on top of the fields inherited
 * from ResponseEntity.
 */
package com.aldeza.action.entity.user;

import com.aldeza.action.entity.base.ResponseEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HeadPhotoEntity extends ResponseEntity {

    @SerializedName("data")
    public List<String> data;
}
