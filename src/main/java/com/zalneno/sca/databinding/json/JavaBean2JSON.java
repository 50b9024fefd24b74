/*
 * Registers with Tuscany a pull transformer that turns any Java object into its JSON form through
 * JSONUtils.toPureJSON. It converts from the "java:complexType" data binding to the "JSON"
 * binding.
 */
package com.zalneno.sca.databinding.json;

import com.zalneno.json.util.JSONUtils;

import org.apache.tuscany.sca.databinding.PullTransformer;
import org.apache.tuscany.sca.databinding.TransformationContext;
import org.apache.tuscany.sca.databinding.impl.BaseTransformer;

public class JavaBean2JSON extends BaseTransformer<Object, Object> implements PullTransformer<Object, Object>
{
	@Override
	public Object transform(Object source, TransformationContext context)
	{
		return JSONUtils.toPureJSON(source);
	}
	
	public String getSourceDataBinding(){
		return "java:complexType";
	}

	/**
	 * Both the source and target types are Object, so this transformer accepts any value and
	 * returns any value.
	 */
	@Override
	protected Class<Object> getSourceType()
	{
		return Object.class;
	}
	
	public String getTargetDataBinding(){
		return "JSON";
	}

	@Override
	protected Class<Object> getTargetType()
	{
		return Object.class;
	}
	
	/**
	 * The fixed weight is the cost Tuscany gives this step when it compares transformation paths.
	 */
	public int getWeight()
	{
		return 50;
	}
}
