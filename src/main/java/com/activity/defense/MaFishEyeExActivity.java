package com.activity.defense;

import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * Live video of a fisheye camera: the generic video screen, which also hosts the camera's
 * fragments (e.g. MaSmokeSwitchFragment) with its device id and source type.
 */
public class MaFishEyeExActivity extends MaVideoActivity
{
    @Override
    public int getSourceType()
    {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        return XmlDevice.changeStrToS32((String) hmData.get("SourceType"));
    }
}
