/*
 * Request that forwards all its arguments to the base request and also keeps the name for getName;
 * its Builder returns itself from self, so chained base setters keep the Builder type.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class NamedRequest extends BaseRequest {

  public final String name;

  public NamedRequest(
      String name,
      LinkedHashSet scopes,
      String id_token_hint,
      LinkedHashMap customParameters,
      Bundle request,
      HashSet displays,
      HashSet prompts,
      Map stateValues,
      String loginHint) {
    super(name, scopes, id_token_hint, customParameters, request, displays, prompts, stateValues, loginHint);
    // Both null checks run only after the base constructor has finished, so a null name or request
    // throws NullPointerException at this point.
    name.getClass();
    request.getClass();
    this.name = name;
  }

  @Override
  public final String getName() {
    return name;
  }

  public static final class Builder extends BaseRequestBuilder<Builder> {

    public Builder(String name) {
      super(name);
    }

    @Override
    public final RequestBuilder self() {
      return this;
    }
  }
}
