// Stand-in for the host program's API: calls the @NCALayerMethod that a request names.
package kz.gov.pki.osgi.layer.nlcommons;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kz.gov.pki.osgi.layer.annotations.NCALayerMethod;
import kz.gov.pki.osgi.layer.exception.CommonException;

import org.json.JSONObject;

public class CommonInvoker {
    private final Object target;

    public CommonInvoker(Object target) {
        this.target = target;
    }

    public String invoke(String jsonString) {
        JSONObject answer = new JSONObject().put("status", false);
        try {
            JSONObject request = new JSONObject(jsonString);
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(request.getString("method"))
                        && m.isAnnotationPresent(NCALayerMethod.class)) {
                    Object ret = m.getParameterCount() == 0 ? m.invoke(target)
                        : m.invoke(target, request.optJSONObject("args", new JSONObject()).toString());
                    return answer.put("status", true).put("result", ret).toString();
                }
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (cause instanceof CommonException) {
                answer.put("code", ((CommonException) cause).getFailure().getCode());
            }
            answer.put("message", cause.getMessage());
        }
        return answer.toString();
    }
}
