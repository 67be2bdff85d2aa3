/*
 * Name-binding annotation: GzipWriterInterceptor applies only to resources or methods carrying it.
 */
package de.bririvan.smartutils.webservice.interceptor;

import jakarta.ws.rs.NameBinding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@NameBinding
@Retention(RetentionPolicy.RUNTIME)
public @interface CompressableResponse {

}
