/*
 * Verifies that deploying aidb leaves the preset LLM services renamed: deploy runs the SQL script
 * and then the upgrade handler, and the test reads every LLM service name ordered by number.
 */
package kd.ai.aicc.mservice.upgrade;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AiccServiceUpdateHandlerTest {

    @Test
    public void deployRenamesThePresetAzureOpenAiServices() {
        // 脚本写入旧名称，部署随后调用的升级插件改为新名称
        Launcher.deploy();
        List<String> names = new ArrayList<>();
        for (DynamicObject service : QueryServiceHelper.query("aicc_service", "name", new QFilter[]{new QFilter("modeltype", "=", "LLM")}, "number")) {
            names.add(service.getString("name"));
        }
        // The comparison covers order and count, so an extra LLM row or a row still carrying its
        // old name fails.
        assertEquals(Arrays.asList("Azure OpenAI Service gpt-3.5", "Azure OpenAI Service gpt-3.5_16",
                "Azure OpenAI Service gpt-4.0", "Azure OpenAI Service gpt-4.0_32"), names);
    }
}
