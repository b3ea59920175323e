/*
 * Lazily builds one Spring bean factory from XML bean definitions on the class path and returns
 * that same instance to every caller. The first call reads the file; later calls return the stored
 * factory.
 */
package motive.springframework;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

/**
 * The library's Spring bean factory, made once from the bean definitions in
 * motive/springframework/beans.xml on the class path.
 */
public class MotiveSpringBeanFactory
{
    public static final String BEAN_DEFINITIONS = "motive/springframework/beans.xml";

    private static BeanFactory beanFactory = null;

    /**
     * The method is synchronized, so two first callers cannot both load the definitions, and the
     * static field is only read and written under this lock.
     */
    public static synchronized BeanFactory getBeanFactory()
    {
        if (beanFactory == null)
        {
            DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
            new XmlBeanDefinitionReader(factory).loadBeanDefinitions(
                new ClassPathResource(BEAN_DEFINITIONS, MotiveSpringBeanFactory.class.getClassLoader()));
            // The field is set only after loading succeeds. If loading throws, it stays null and
            // the next call tries again.
            beanFactory = factory;
        }
        return beanFactory;
    }
}
