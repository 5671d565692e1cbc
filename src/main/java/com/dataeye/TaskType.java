/*
 * Enumerates six task types with ids 1 to 6 and maps an int id back to its constant; the
 * description string passed to each constant is not stored.
 */
package com.dataeye;

public enum TaskType
{
	GuideLine(1,"新手任务")
	,MainLine(2,"主线任务")
	,BranchLine(3,"支线任务")
	,Daily(4,"日常任务")
	,Activity(5,"活动任务")
	,Other(6,"其他任务");
	
	int id;
	TaskType(int id,String desc)
    {
        this.id = id;
    }
	
	/**
	 * 根据typeId返回对应的任务类型
	 * @param typeId 任务类型Id
	 * @return 任务类型
	 */
	public static TaskType typeId2Type(int typeId)
	{
		TaskType type;
    	// Any id outside 1 to 6, such as 0, 7 or a negative value, falls to the default branch and
    	// yields Other, the same result as id 6.
    	switch(typeId)
    	{
    	case 1:
    		type = TaskType.GuideLine;
    		break;
    	case 2:
    		type = TaskType.MainLine;
    		break;
    	case 3:
    		type = TaskType.BranchLine;
    		break;
    	case 4:
    		type = TaskType.Daily;
    		break;
    	case 5:
    		type = TaskType.Activity;
    		break;
    	case 6:
    		type = TaskType.Other;
    		break;
    	default:
    		type = TaskType.Other;
    		break;
    	}
    	return type;
	}
	
	public int val()
    {
        return id;
    }
}
