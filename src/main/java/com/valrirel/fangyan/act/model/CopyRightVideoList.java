package com.valrirel.fangyan.act.model;

import java.util.ArrayList;

public class CopyRightVideoList extends ArrayList<CopyrightVideo> {
}
