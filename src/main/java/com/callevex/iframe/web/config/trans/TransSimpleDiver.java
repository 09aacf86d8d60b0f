package com.callevex.iframe.web.config.trans;

import com.fhs.core.trans.vo.VO;
import com.fhs.trans.extend.MybatisPlusSimpleTransDiver;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * Simple (table) translation reads for @Trans(type = "simple"). The easy-trans driver selects the
 * target fields through QueryWrapper.select(String[]), which MyBatis-Plus 3.5.7 no longer has, so
 * its bean is replaced by this driver, which reads the target rows whole.
 */
@Component
public class TransSimpleDiver implements BeanPostProcessor {

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        // This is an exact class match, so only the library's own driver bean is swapped.
        // Subclasses, this driver included, pass through unchanged.
        return bean.getClass() == MybatisPlusSimpleTransDiver.class ? new WholeRowDiver() : bean;
    }

    private static class WholeRowDiver extends MybatisPlusSimpleTransDiver {

        @Override
        public List<? extends VO> findByIds(List<? extends Serializable> ids, Class<? extends VO> targetClass, String uniqueField, Set<String> targetFields) {
            // The requested field set is replaced by null here and in findById, so batch and
            // single reads select the same way.
            return super.findByIds(ids, targetClass, uniqueField, null);
        }

        @Override
        public VO findById(Serializable id, Class<? extends VO> targetClass, String uniqueField, Set<String> targetFields) {
            return super.findById(id, targetClass, uniqueField, null);
        }
    }
}
