// Package pelnevel is the Go side of the Java classes in src/main/java/pelnevel, bound by gobind.
package pelnevel

import (
	"log"
	"sync"
)

const ObjectBoxSupport = false

var gitCommit string

func SetGitCommit(commit string) { gitCommit = commit }

func GetGitCommit() string { return gitCommit }

// BindLogger represents a logging interface
type BindLogger struct{}

// Write logs p through the log package.
func (l *BindLogger) Write(p []byte) (n int, err error) {
	if len(p) > 0 {
		log.Print(string(p))
	}
	return len(p), nil
}

// StringCollection represents a simple collection of strings
type StringCollection struct {
	mu    sync.Mutex
	items []string
}

func (c *StringCollection) Add(s string) {
	c.mu.Lock()
	defer c.mu.Unlock()
	c.items = append(c.items, s)
}

// Get returns the string at index, or "" outside 0..Size()-1.
func (c *StringCollection) Get(index int) string {
	c.mu.Lock()
	defer c.mu.Unlock()
	if index < 0 || index >= len(c.items) {
		return ""
	}
	return c.items[index]
}

func (c *StringCollection) Size() int {
	c.mu.Lock()
	defer c.mu.Unlock()
	return len(c.items)
}
