/*
 * Wraps controller and @OperLog methods and times each call. After the call it builds an
 * OperLogDTO from the request, the current user, the arguments, the result or the exception. The
 * record is written to the "OperLog" logger and published as an OperLogEvent. The annotation is
 * resolved once before the call; needLog then checks the method-level and class-level enabled
 * flags. Any failure while building or publishing the record is only logged, so it never changes
 * what the wrapped method returns or throws.
 */
package com.braneria.commons.log.aspect;

import cn.hutool.core.util.ObjectUtil;

import com.braneria.commons.core.context.ThreadContextUtil;
import com.braneria.commons.core.event.OperLogEvent;
import com.braneria.commons.core.model.OperLogDTO;
import com.braneria.commons.core.utils.ExceptionUtils;
import com.braneria.commons.core.utils.JsonUtils;
import com.braneria.commons.core.utils.ServletUtils;
import com.braneria.commons.core.utils.SpringUtils;
import com.braneria.commons.core.utils.StringUtils;
import com.braneria.commons.log.annotation.OperLog;
import com.braneria.commons.log.enums.BusinessStatus;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindingResult;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.multipart.MultipartFile;

/**
 * 操作日志 AOP
 *
 */
@Aspect
public class OperLogAspect {

    private static final Logger log = LoggerFactory.getLogger(OperLogAspect.class);

    /**
     * A named logger that receives the formatted operation records, separate from this class's own
     * error logger.
     */
    private final Logger logger = LoggerFactory.getLogger("OperLog");


    @Pointcut("@annotation(com.braneria.commons.log.annotation.OperLog) || execution(public * com.braneria..controller.*.*(..)) ")
    public void operLogPointCut() {
    }

    /**
     * The annotation is read before proceed so the same instance serves both the success path and
     * the failure path.
     */
    @Around("operLogPointCut()")
    public Object around(ProceedingJoinPoint joinPoint) {
        // 计时
        long start = System.currentTimeMillis();

        // 获取方法上的 @OperLog 注解
        OperLog operLog = getMethodAnnotation(joinPoint);
        Object result = null;
        try {
            // 执行目标方法
            result = joinPoint.proceed();
            // enabled = false on the method or class skips logging, on success and on failure.
            if (!needLog(joinPoint, operLog)) {
                return result;
            }
            handleOperLog(joinPoint, operLog, null, result, System.currentTimeMillis() - start);
        } catch (Throwable e) {
            if (needLog(joinPoint, operLog)) {
                handleOperLog(joinPoint, operLog, e, null, System.currentTimeMillis() - start);
            }
            // When logging is enabled, the failure is logged before it is handed on, so the record
            // exists even though the caller receives the exception.
            ExceptionUtils.wrapAndThrow(e);
        }
        // 返回结果
        return result;
    }

    /**
     * 处理操作日志
     * 发布操作日志事件
     */
    protected void handleOperLog(JoinPoint joinPoint, OperLog operLog, final Throwable e, Object result, long costTime) {
        // The status starts as SUCCESS and is replaced by FAIL only when an exception is passed
        // in. Both are stored as enum ordinals, so reordering BusinessStatus changes the stored
        // values.
        try {
            // 设置请求参数
            OperLogDTO operLogDTO = new OperLogDTO();
            operLogDTO.setCreateTime(new Date());
            operLogDTO.setCostTime(costTime);
            operLogDTO.setStatus(BusinessStatus.SUCCESS.ordinal());
            // 设置客户端 IP 地址
            operLogDTO.setOperIp(ServletUtils.getClientIP());
            // 设置请求 URL
            operLogDTO.setOperUrl(ServletUtils.getRequest().getRequestURI());
            String username = ThreadContextUtil.getUserName();
            if (StringUtils.isNotBlank(username)) {
                operLogDTO.setOperName(username);
            }

            if (e != null) {
                operLogDTO.setStatus(BusinessStatus.FAIL.ordinal());
                operLogDTO.setErrorMsg(ExceptionUtils.stacktraceToString(e));
            }
            // 设置方法名称
            String className = joinPoint.getTarget().getClass().getName();
            String methodName = joinPoint.getSignature().getName();
            operLogDTO.setMethod(className + "." + methodName);
            // 设置请求方式
            operLogDTO.setRequestMethod(ServletUtils.getRequest().getMethod());
            // 处理设置注解上的参数
            getControllerMethodDescription(joinPoint, operLog, operLogDTO, result);
            // The plain-text record is logged before the event is published.
            logger.info(formatOperLog(operLogDTO));

            // 将 RequestAttributes 设置为可继承，使异步线程也能获取到当前请求的 RequestAttributes
            RequestContextHolder.setRequestAttributes(RequestContextHolder.getRequestAttributes(), true);
            // 发布操作日志事件
            SpringUtils.publishEvent(new OperLogEvent(operLogDTO));
        } catch (Exception exp) {
            log.error("OperLogAspect=>handleLog", exp);
        }
    }


    /**
     * Enums are stored by ordinal here as well. Arguments and the JSON of a non-null result are
     * each cut to their first 2000 characters.
     */
    public void getControllerMethodDescription(JoinPoint joinPoint, OperLog operLog, OperLogDTO operLogDTO, Object result) throws Exception {
        // 设置行为
        operLogDTO.setBusinessType(operLog.businessType().ordinal());
        // 设置标题
        operLogDTO.setTitle(operLog.title());
        // 设置操作人类别
        operLogDTO.setOperatorType(operLog.operatorType().ordinal());
        // 是否需要保存 request，参数和值
        if (operLog.isSaveRequestData()) {
            // 设置参数
            operLogDTO.setInParam(StringUtils.substring(argsArrayToString(joinPoint.getArgs()), 0, 2000));
        }
        // 是否需要保存 response，参数和值
        if (operLog.isSaveResponseData() && ObjectUtil.isNotNull(result)) {
            operLogDTO.setOutParam(StringUtils.substring(JsonUtils.toJsonString(result), 0, 2000));
        }
    }

    /**
     * Serialises each non-null, non-filtered argument to JSON and separates them with a space,
     * then trims the trailing one. An argument that fails to serialise is silently left out. For
     * example, (5, null, "a") gives 5 "a".
     */
    private String argsArrayToString(Object[] paramsArray) {
        StringBuilder params = new StringBuilder();
        if (paramsArray != null && paramsArray.length > 0) {
            for (Object o : paramsArray) {
                if (ObjectUtil.isNotNull(o) && !isFilterObject(o)) {
                    try {
                        params.append(JsonUtils.toJsonString(o)).append(" ");
                    } catch (Exception e) {
                    }
                }
            }
        }
        return params.toString().trim();
    }

    /**
     * Excludes uploads and servlet or binding objects from the logged parameters. An array is
     * judged by its component type alone, so any element type that MultipartFile can be assigned
     * to is excluded, Object[] included. Collections and maps are judged only by their first
     * element or entry value. An empty collection or map falls through to the final checks and is
     * kept.
     */
    @SuppressWarnings("rawtypes")
    private boolean isFilterObject(Object o) {
        Class<?> clazz = o.getClass();
        if (clazz.isArray()) {
            return clazz.getComponentType().isAssignableFrom(MultipartFile.class);
        } else if (Collection.class.isAssignableFrom(clazz)) {
            Collection collection = (Collection) o;
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object value = iterator.next();
                return value instanceof MultipartFile;
            }
        } else if (Map.class.isAssignableFrom(clazz)) {
            Map map = (Map) o;
            Iterator iterator = map.entrySet().iterator();
            if (iterator.hasNext()) {
                Object value = iterator.next();
                Map.Entry entry = (Map.Entry) value;
                return entry.getValue() instanceof MultipartFile;
            }
        }
        return o instanceof MultipartFile || o instanceof HttpServletRequest || o instanceof HttpServletResponse
                || o instanceof BindingResult;
    }

    /**
     * 判断是否需要记录操作日志，通过方法级 @OperLog || 类级 @OperLog
     *
     * @param joinPoint 切点
     * @param operLog 方法级 @OperLog
     * @return true - 记录；false - 不记录；
     */
    private boolean needLog(JoinPoint joinPoint, OperLog operLog) {
        // 方法级别的 @OperLog，如果存在就看有没有开启 enabled
        if (operLog != null && !operLog.enabled()) {
            // A method-level enabled = true does not override a class that disables logging,
            // because the class check still runs afterwards.
            return false;
        }
        // 类级别的 @OperLog，如果存在就看有没有开启 enabled
        OperLog targetClass = joinPoint.getTarget().getClass().getAnnotation(OperLog.class);
        if (targetClass != null && !targetClass.enabled()) {
            return false;
        }
        return true;
    }

    private OperLog getMethodAnnotation(JoinPoint point) {
        try {
            OperLog operLog = null;
            if (point.getSignature() instanceof MethodSignature) {
                Method method = ((MethodSignature) point.getSignature()).getMethod();
                if (method != null) {
                    // 请求的方法上是否有 @OperLog 注解
                    operLog = method.getAnnotation(OperLog.class);
                }
                if (operLog == null) {
                    // 如果方法没有注解，则尝试获取全局的 @OperLog 默认配置
                    operLog = this.getClass().getMethod("getDefaultOperLog").getAnnotation(OperLog.class);
                }
            }
            return operLog;
        } catch (Exception e) {
            log.warn("获取 {}.{} 的 @OperLog 注解失败", point.getSignature().getDeclaringTypeName(), point.getSignature().getName(), e);
            return null;
        }
    }

    /**
     * The cost in milliseconds is left-padded to three characters. For example, 7 gives "【  7】
     * com.x.UserController.list", while 1234 is not padded or cut. The Request and Response lines
     * are added only when those fields are non-empty.
     */
    private String formatOperLog(OperLogDTO operLogDTO) {
        StringBuilder sb = new StringBuilder();
        sb.append("【").append(StringUtils.leftPad(String.valueOf(operLogDTO.getCostTime()), 3)).append("】 ").append(operLogDTO.getMethod());
        if (StringUtils.isNotEmpty(operLogDTO.getInParam())) {
            sb.append("\nRequest ：").append(operLogDTO.getInParam());
        }
        if (StringUtils.isNotEmpty(operLogDTO.getOutParam())) {
            sb.append("\nResponse：").append(operLogDTO.getOutParam());
        }
        return sb.toString();
    }

    /**
     * 获取默认的 @OperLog 注解
     */
    @OperLog
    public void getDefaultOperLog() {
    }
}
